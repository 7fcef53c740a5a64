package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK's Session. There is no Facebook login here: a session never opens
 * by itself. Only a test may open the active session, with openActiveSessionWithUser; its status
 * callbacks (those of the UiLifecycleHelpers of resumed activities) are then told, and a "me"
 * request answers with that user.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final Context application;
	private final String applicationId;
	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private GraphUser user;

	Session(Context context) {
		application = context.getApplicationContext();
		applicationId = Utility.getMetadataApplicationId(context);
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	static synchronized Session getOrCreateActiveSession(Context context) {
		// the session lives as long as the application that made it
		if (activeSession == null || activeSession.application != context.getApplicationContext()) {
			activeSession = new Session(context);
		}
		return activeSession;
	}

	/**
	 * For tests: opens the active session (made if there is none) with the given user and tells
	 * its callbacks, as a finished Facebook login would.
	 */
	public static Session openActiveSessionWithUser(Context context, GraphUser user) {
		Session session = getOrCreateActiveSession(context);
		session.user = user;
		session.setState(SessionState.OPENED);
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getApplicationId() {
		return applicationId;
	}

	GraphUser getUser() {
		return isOpened() ? user : null;
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** No Facebook login screen is ever started here, so no result is ever ours. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		user = null;
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : callbacks) {
			callback.call(this, newState, null);
		}
	}
}
