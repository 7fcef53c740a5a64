package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Small replacement for OpenUDID's OpenUDID_manager: the id is a random 64-bit hex string made on
 * the first sync and kept in the SharedPreferences "openudid_prefs" (key "openudid"), so it stays
 * the same for the app until its data is cleared. sync works synchronously.
 */
public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String openUDID;

	private OpenUDID_manager() {
	}

	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
	}

	public static synchronized boolean isInitialized() {
		return openUDID != null;
	}

	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
