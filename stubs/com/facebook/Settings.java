package com.facebook;

/**
 * Stand-in for the Facebook SDK's Settings: FacebookWrapper probes for this class and asks its
 * version.
 */
public final class Settings {

	private Settings() {
	}

	public static String getSdkVersion() {
		return "stand-in";
	}
}
