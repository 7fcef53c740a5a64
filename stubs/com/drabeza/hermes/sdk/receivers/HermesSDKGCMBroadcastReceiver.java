package com.drabeza.hermes.sdk.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.drabeza.hermes.sdk.services.HermesSDKGCMIntentService;

/**
 * Small working replacement of the Hermes SDK's GCM receiver: hands each GCM message to
 * HermesSDKGCMIntentService as a wakeful start (the service releases the wake lock).
 */
public class HermesSDKGCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, new Intent(intent).setClass(context, HermesSDKGCMIntentService.class));
	}
}
