package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: nothing is sent anywhere; the app activation
 * and the logged events are kept in memory so a test can see them.
 */
public class AppEventsLogger {

	private static String activatedApplicationId;
	private static final List<Bundle> loggedEvents = Collections.synchronizedList(new ArrayList<Bundle>());

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
		activatedApplicationId = applicationId;
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/** Kept as a copy of the parameters plus "_eventName" and "_valueToSum". */
	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
		event.putString("_eventName", eventName);
		event.putDouble("_valueToSum", valueToSum);
		loggedEvents.add(event);
	}

	public static String getActivatedApplicationId() {
		return activatedApplicationId;
	}

	public static List<Bundle> getLoggedEvents() {
		return loggedEvents;
	}
}
