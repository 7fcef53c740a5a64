/*
 * Reacts to a broadcast that carries push notification extras. It first hands the "id" extra and a
 * new UserContext to PushController.pushOpen on a separate thread. It then starts an activity
 * chosen by the "t" extra: an implicit intent whose action is the url when t is "1", HermesWebView
 * loaded with the url when t is "2", or the SDK MAIN action otherwise. If starting fails, it
 * starts the MAIN action again, restricted to the app's own package and carrying every original
 * extra.
 */
package com.drabeza.hermes.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.controller.PushController;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ID_KEY = "id";
    public static final String T_KEY = "t";
    public static final String URL_KEY = "url";
    public static final String DATA_JSON_KEY = "data_json";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Hermes", "OnReceive");
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	final String id = extras.getString(ID_KEY);
        	final UserContext userContext = new UserContext(context);
        	Runnable runnable = new Runnable() {
        		@Override
        		public void run() {
        			PushController.pushOpen(userContext, id);
        		}
        	};
        	// The report runs on its own thread, so it proceeds alongside the activity launch
        	// below. The id is null when the extra is absent.
        	Thread thread = new Thread(runnable);
        	thread.start();
        	final String t = extras.getString(T_KEY); 
        	final String url = extras.getString(URL_KEY);
        	String dataJson = null;
        	if (extras.containsKey(DATA_JSON_KEY)) {
        		dataJson = extras.getString(DATA_JSON_KEY);
        	}
        	Log.d("Hermes", "t =" + " " + t);
        	try {
		        // Writing "1".equals(t) keeps a missing t from throwing. A null url drops to the
		        // default branch even when t is "1" or "2".
		        if ("1".equals(t) && url != null){
		        	Log.d("Hermes", "T == 1");
		        	final Intent appIntent = new Intent();
		            // The url string becomes the intent action, so a payload url such as "x.OPEN"
		            // only resolves if some activity declares that action. If none matches,
		            // startActivity throws and the catch below handles it.
		            appIntent.setAction(url);
		            // A receiver's context is not an activity, so a new task is required to start
		            // one from here.
		            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            if (dataJson != null) {
		            	appIntent.putExtra(DATA_JSON_KEY, dataJson);
		            }
		            context.startActivity(appIntent);   
		        } else if ("2".equals(t) && url != null) {
		        	final Intent webIntent = new Intent(context, HermesWebView.class);
		        	webIntent.putExtra(URL_KEY, url);
		        	webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	context.startActivity(webIntent);
		        } else {
		        	// otherwise just open the app
		        	final Intent appIntent = new Intent();
		        	appIntent.setAction("com.drabeza.hermes.sdk.intent.MAIN");
		        	appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	context.startActivity(appIntent);
		        }
        	} catch (Exception e) {
        		// it might generate an exception caused by an intent that won't be found, so in this case,
        		// we'll just have to open the app again
        		final Intent appIntent = new Intent();
	            appIntent.setAction("com.drabeza.hermes.sdk.intent.MAIN");
	            appIntent.setPackage(context.getPackageName());
	            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            // The fallback forwards all the incoming extras to the main screen.
	            appIntent.putExtras(extras);
	            context.startActivity(appIntent);
		    	Log.e("Hermes", "Exception occurred on Notification Receiver: " + e.getMessage()); 
        	}
	    }	
    }
}
