package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's LoginButton. There is no Facebook login here, so a tap never
 * opens a session (only a test can, with Session.openActiveSessionWithUser); a tap on an open
 * session logs out.
 */
public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.closeAndClearTokenInformation();
				}
			}
		});
	}

	/** No login is ever asked for here, so the permissions are not needed. */
	public void setReadPermissions(List<String> permissions) {
	}
}
