package br.com.solvovia.puxxa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Entry point of the Puxxa push client: GCM registration, subscription, topics, notifications
 * and open tracking. Settings saved here take precedence over the app's string resources.
 */
public class Puxxa {
	private static final String PREFERENCES = "puxxa";
	private static final String SUBSCRIBER = "SUBSCRIBER";

	/**
	 * The saved setting of that name, else the app's string resource of that name, else null.
	 */
	public static String getString(Context context, String name) {
		String value = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(name, null);
		if (value == null) {
			// a run can point the settings at this machine ("puxxa." + name system properties)
			value = System.getProperty("puxxa." + name);
		}
		if (value == null) {
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			if (id != 0)
				value = context.getString(id);
		}
		return value;
	}

	public static void saveSetting(Context context, String name, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(name, value);
		editor.commit();
	}

	public static String getSubscriber(Context context) {
		return getString(context, SUBSCRIBER);
	}

	public static void saveSubscriber(Context context, String subscriber) {
		saveSetting(context, SUBSCRIBER, subscriber);
	}

	/**
	 * The first Google account of the device, or null (none, or no GET_ACCOUNTS permission).
	 */
	public static String getAccountName(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			return accounts.length > 0 ? accounts[0].name : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Registers the device on GCM with the sender id (the Google project id) in background and
	 * subscribes the registration id for the login.
	 */
	public static void registrar(final Context context, final String senderId, final String login) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(context).register(senderId);
				} catch (IOException e) {
					Log.e("Puxxa SDK", "GCM registration failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				if (regId != null)
					new SubscribeTask(context, login, regId, null).execute();
			}
		}.execute();
	}

	/**
	 * Subscribes the device token already registered, now for the given login.
	 */
	public static void subscribe(Context context, String login) {
		new SubscribeTask(context, login, getString(context, "DEVICE_TOKEN"), null).execute();
	}

	public static void getNotifications(Context context, NotificationCallback callback) {
		new NotificationTask(context, callback, null, null).execute();
	}

	public static void getTopics(Context context, TopicCallback callback) {
		new TopicTask(context, callback).execute();
	}

	public static void trackApplicationOpened(Context context) {
		new PuxxaTask(context, Service.APPLICATION_OPENED).execute();
	}

	public static void trackNotificationOpened(Context context, String notificationId) {
		PuxxaTask task = new PuxxaTask(context, Service.NOTIFICATION_OPENED);
		task.addParameter("notification", notificationId);
		task.execute();
	}
}
