package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for HockeyApp's CrashManager: no crash reports are looked for or sent; it only keeps
 * the app identifier it was registered with.
 */
public class CrashManager {

	private static String appIdentifier;

	private CrashManager() {
	}

	public static void register(Context context, String appIdentifier) {
		CrashManager.appIdentifier = appIdentifier;
	}

	public static String getAppIdentifier() {
		return appIdentifier;
	}
}
