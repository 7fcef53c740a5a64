package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper: makes sure an active Session exists and hands
 * the activity's callback the session's state changes while the activity is resumed.
 */
public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.getOrCreateActiveSession(activity);
	}

	public void onResume() {
		if (callback != null) {
			Session.getOrCreateActiveSession(activity).addCallback(callback);
		}
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(callback);
		}
	}

	public void onDestroy() {
		onPause();
	}

	/** The stand-in session lives in memory for the whole process; nothing to save. */
	public void onSaveInstanceState(Bundle outState) {
	}
}
