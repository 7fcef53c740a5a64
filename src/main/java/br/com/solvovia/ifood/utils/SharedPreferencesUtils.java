/*
 * Reads app settings from the private "br.com.solvovia.ifood.configurations" preferences file,
 * falling back to a resource value when the key was never stored.
 */
package br.com.solvovia.ifood.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	public static Boolean getBoolean(Context context, String key,
			Integer defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(
				"br.com.solvovia.ifood.configurations", Context.MODE_PRIVATE);
		if (sp.getAll().containsKey(key)) {
			// Values are stored as strings and parsed case-insensitively, so only "true" yields
			// true; a missing key takes the resource default, or false when defaultValue is null.
			return Boolean.valueOf(sp.getString(key, "false"));
		} else {
			if (defaultValue != null) {
				return context.getResources().getBoolean(defaultValue);
			} else {
				return false;
			}
		}
	}

	public static String getString(Context context, String key,
			Integer defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(
				"br.com.solvovia.ifood.configurations", Context.MODE_PRIVATE);
		if (sp.getAll().containsKey(key)) {
			return sp.getString(key, null);
		} else {
			if (defaultValue != null) {
				return context.getResources().getString(defaultValue);
			} else {
				return null;
			}
		}
	}

}
