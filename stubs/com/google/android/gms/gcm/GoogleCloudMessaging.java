package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging. There is no GCM service here: register
 * gives the registration id of the system property "gcm.registration.id" and, without it, fails
 * with an IOException as the real one does when it cannot register. getMessageType reads the
 * "message_type" extra of a received message; a plain message has none and is MESSAGE_TYPE_MESSAGE.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		String registrationId = System.getProperty("gcm.registration.id");
		if (registrationId == null || registrationId.length() == 0) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return registrationId;
	}

	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
