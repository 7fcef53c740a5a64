package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics v3's EasyTracker: the app's one Tracker, with the tracking id of the
 * string resource "ga_trackingId" when the app has one. Hits stay in memory (see Tracker); there
 * are no automatic screen hits or sessions, so activityStart/activityStop do nothing.
 */
public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	private EasyTracker(String trackingId) {
		super(trackingId);
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			int id = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
			instance = new EasyTracker(id != 0 ? context.getString(id) : null);
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
