package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Small working replacement of the GCM client library's broadcast receiver: hands each GCM
 * broadcast (a message or a registration) to the service named "<package>.GCMIntentService" as a
 * wakeful start.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
