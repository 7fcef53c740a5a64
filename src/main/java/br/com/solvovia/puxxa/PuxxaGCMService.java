package br.com.solvovia.puxxa;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Base service for the GCM intents: a push message goes to onMessage, a registration id sent by
 * GCM goes to onRegistered, which subscribes it.
 */
public class PuxxaGCMService extends IntentService {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	public PuxxaGCMService() {
		super("PuxxaGCMService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			if (regId != null)
				onRegistered(this, regId);
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(GoogleCloudMessaging.getInstance(this).getMessageType(intent))) {
			onMessage(this, intent);
		}
	}

	protected void onMessage(Context context, Intent intent) {
		Log.d("Puxxa SDK", "Message received: " + intent.getExtras());
	}

	/**
	 * The subscriber already saved keeps its login on the server.
	 */
	protected void onRegistered(Context context, String regId) {
		new SubscribeTask(context, null, regId, null).execute();
	}
}
