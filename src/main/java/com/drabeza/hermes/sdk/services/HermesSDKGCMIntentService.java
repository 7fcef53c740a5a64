/*
 * Handles intents delivered by Google Cloud Messaging. For a regular message that carries a "t"
 * extra, it reports receipt to PushController on a background thread. Unless an "appNotification"
 * extra is present, it also posts a system notification. Tapping that notification sends a
 * "com.drabeza.hermes.sdk.intent.NOTIFICATION" broadcast limited to this package and holding all
 * the push extras. The wake lock taken by the delivering WakefulBroadcastReceiver is released at
 * the end on every path.
 */
package com.drabeza.hermes.sdk.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.controller.PushController;
import com.drabeza.hermes.sdk.impl.util.Config;

import java.net.URLDecoder;

public class HermesSDKGCMIntentService extends IntentService {
	
	public static final String INTENT_T_PARAMETER = "t";
	public static final String INTENT_APP_NOTIFICATION_PARAMETER = "appNotification";

	public HermesSDKGCMIntentService() {
		super("HermesSDKGCMIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		Log.d("Hermes", "onMessage!");
		final Bundle extras = intent.getExtras();
        String messageType = null;
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        if (gcm != null) {
            // messageType stays null when no GCM instance is available, and the message is then
            // ignored.
            messageType = gcm.getMessageType(intent);
        }
        
		// Empty or absent extras skip all processing but still reach the wake lock release.
		if (extras != null && !extras.isEmpty()) {  
            if (messageType != null) {
            	if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            		final UserContext userContext = new UserContext(this);
            		
            		String t = intent.getStringExtra(INTENT_T_PARAMETER);
            		String appNotification = intent.getStringExtra(INTENT_APP_NOTIFICATION_PARAMETER);
            		
                    if (t != null) {
                    	/* Sending push to hermes server! */
                    	Runnable runnable = new Runnable() {
    		        		@Override
    		        		public void run() {
    		        			PushController.pushReceived(userContext,"ANDROID_PUSH_RECEIVED_EVENT");
    		        		}
    		        	};
		        	    Thread thread = new Thread(runnable);
		        	    thread.start();
		        	    
		        	    // Any value of "appNotification", even an empty string, suppresses the
		        	    // system notification; only the receipt report is sent.
		        	    if (appNotification == null) {
		        	    	getNotificationParameters(intent);
		        	    }
                    }
            	}
            }
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	public void getNotificationParameters(Intent intent) {
		try {
			final Intent notificationIntent = new Intent("com.drabeza.hermes.sdk.intent.NOTIFICATION");
			notificationIntent.setPackage(getPackageName());
			
			// URLDecoder.decode throws NullPointerException on a null string. If "alert",
			// "message" or "ticker" is missing, the catch below logs it and no notification is
			// posted. Decoding also turns "+" into a space.
			String title   = URLDecoder.decode(intent.getStringExtra("alert")  , "UTF-8");
			String message = URLDecoder.decode(intent.getStringExtra("message"), "UTF-8");
			String ticker  = URLDecoder.decode(intent.getStringExtra("ticker") , "UTF-8");
			
			if (intent.getExtras() != null) {
				notificationIntent.putExtras(intent.getExtras());
			}

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras. An older notification that is still showing would therefore open with the
            // newest push's extras.
            PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Notification id 0 is fixed, so each push replaces the previous notification instead
            // of adding another.
            generateNotification(this, 0, title, message, ticker, pIntent);
        } catch (Exception e) {
        	Log.e("Hermes", "Exception occurred on GCM Intent Service: " + e.getMessage());
        }
	}
	
	public static void generateNotification(Context context, int id, String title, String text, 
			String ticker, PendingIntent intent) {
		
		// DEFAULT_ALL enables the default sound, vibration and lights.
		int defaults = Notification.DEFAULT_ALL;
		
		int notificationIcon = Config.notificationIcon;
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setAutoCancel(true)
			.setUsesChronometer(false)
			.setDefaults(defaults)
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setTicker(ticker)
			.setContentTitle(title)
			.setContentText(text)
			.setSmallIcon(notificationIcon != 0 ? notificationIcon : android.R.drawable.ic_dialog_alert);
		
		builder.setContentIntent(intent);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		notificationManager.notify(id, notification);
	}
}
