package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK's internal Utility: reads the Facebook application id that the
 * app's manifest declares as meta-data "com.facebook.sdk.ApplicationId" (null when none).
 */
public final class Utility {

	private Utility() {
	}

	public static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData != null ? ai.metaData.getString("com.facebook.sdk.ApplicationId") : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
