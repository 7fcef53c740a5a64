package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's Request. There is no Graph API here: a "me" request answers with
 * the user a test handed to the open session (else none), and the custom audience id request has
 * nothing to answer with. Callbacks run on the main thread, as the SDK's do.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final boolean me;
	private final Callback callback;

	private Request(Session session, boolean me, Callback callback) {
		this.session = session;
		this.me = me;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, true, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted((GraphUser) response.getGraphObject(), response);
				}
			}
		});
	}

	public static Request newCustomAudienceThirdPartyIdRequest(Session session, Context context, Callback callback) {
		return new Request(session, false, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphObject result = (me && session != null) ? session.getUser() : null;
				if (callback != null) {
					callback.onCompleted(new Response(result));
				}
			}
		});
	}
}
