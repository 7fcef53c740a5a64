package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the MobileAppTracker SDK: nothing is sent anywhere; every tracked event is kept in
 * memory ("install", "update", the action name, or "name value currency") so a test can see it.
 */
public class MobileAppTracker {

	private static final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<String>());

	public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
	}

	public void trackInstall() {
		trackedEvents.add("install");
	}

	public void trackUpdate() {
		trackedEvents.add("update");
	}

	public void trackAction(String eventName) {
		trackedEvents.add(eventName);
	}

	public void trackAction(String eventName, double revenue, String currencyCode) {
		trackedEvents.add(eventName + " " + revenue + " " + currencyCode);
	}

	public static List<String> getTrackedEvents() {
		return trackedEvents;
	}
}
