/*
 * Hashes the ANDROID_ID and hex-encodes the digest; it returns null when there is no id or the
 * hashing fails.
 */
package br.com.solvovia.puxxa.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * ODIN-1 device identifier: the SHA-1 of the ANDROID_ID, in lower-case hex.
 */
public class ODIN {

	public static String getODIN1(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null)
			return null;

		try {
			// SHA-1 yields 20 bytes, so a successful result is 40 hex characters.
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("iso-8859-1"));
			StringBuilder sb = new StringBuilder();
			// %02x pads to two digits and prints a signed byte as unsigned, e.g. -1 gives ff and
			// 10 gives 0a.
			for (byte b : hash)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
