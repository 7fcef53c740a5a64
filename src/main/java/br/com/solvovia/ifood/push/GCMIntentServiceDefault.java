/*
 * Turns each incoming push message into a system notification whose tap opens a screen chosen from
 * the message. It also reports messages and registrations to tracking. onMessage reads the text,
 * an optional JSON parameter and an optional badge from the extras, picks the target activity and
 * wraps it in a pending intent. The parent service's handling runs first in both callbacks.
 */
package br.com.solvovia.ifood.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.solvovia.ifood.Main;
import br.com.solvovia.ifood.PushWebViewActivity;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.StatusOrderActivity;
import br.com.solvovia.ifood.utils.TrackingHelper;
import br.com.solvovia.puxxa.PuxxaGCMService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service responsible for handling GCM messages.
 */
public class GCMIntentServiceDefault extends PuxxaGCMService
{
	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		super.onMessage(context, intent);
		
		String message = intent.getStringExtra("msg");
		Log.d("message ", String.valueOf(message));
		
		String userdefinedparam = intent.getStringExtra("userdefinedparam");
		String badge = intent.getStringExtra("badge");
		
		String action = null;
		String value = null;
		
		// A blank or missing parameter skips parsing and leaves action and value null. A JSON
		// error is printed and keeps any field read before it.
		if(userdefinedparam != null && !userdefinedparam.trim().equals(""))
		{
			try 
			{
				JSONObject json;
	
				json = new JSONObject(userdefinedparam);
				
				if(json.has("action")) action = json.getString("action");
				if(json.has("value")) value = json.getString("value");
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		//SE FOR UM TIPO DE AÇÃO DE PAGINA ABRIR EM UM WEBVIEW
		Intent resultIntent = new Intent(context, Main.class);
		
		// Main is the default target. status builds a fresh intent for the status screen, and url
		// needs a non-blank value to open the web view. restaurant or promo stay on Main with the
		// value attached.
		if(action != null)
		{
			resultIntent.putExtra("action", action);
			
			if(action != null && action.equals("status")) //ACESSAR A TELA DE STATUS
			{
				resultIntent = new Intent(context, StatusOrderActivity.class);
			}
			else if(action != null && action.equals("url") && value != null && !value.trim().equals("")) //ACESSAR A TELA DE URL
			{
				resultIntent = new Intent(context, PushWebViewActivity.class);
                resultIntent.putExtra("value", value);
			}
			else if(action != null && action.equals("restaurant") && value != null && !value.trim().equals("")) //ACESSAR A TELA DO RESTAURANTE
			{
                resultIntent.putExtra("value", value);
			}
            else if(action != null && action.equals("promo") && value != null && !value.trim().equals("")) //ACESSAR A TELA DE PROMO
            {
                resultIntent.putExtra("value", value);
            }
		}
		
		// Any non-null value reaches whichever intent was chosen, even when blank or when no
		// action was given.
		if(value != null)
		{
			resultIntent.putExtra("value", value);
		}
		
		// The truncated clock value is both request code and notification id, so each message gets
		// its own notification and pending intent rather than replacing an earlier one.
		int notificationId = (int) System.currentTimeMillis();
		
		String _idNotification = intent.getStringExtra("id"); 
		if(_idNotification == null)
			_idNotification = String.valueOf(notificationId);
		
		resultIntent.putExtra("NOTIFICATION_ID", _idNotification);
		
		resultIntent.putExtra("NOTIFICATION_MESSAGE", message);
		
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Any matching pending intent is cancelled first, so these extras are the ones delivered.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,notificationId,resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		
	    // Without a badge, the full message is shown expandable, dismissed on tap, with default
	    // light, sound and vibration. With one, only an unread count is shown, with no auto-cancel
	    // or defaults.
	    if(badge == null)
	    {
	    	mBuilder.setSmallIcon(R.drawable.ic_launcher);
	    	
	    	mBuilder.setContentTitle("Notificação do "+getString(R.string.app_name));
	    	mBuilder.setContentText(message);
	    	mBuilder.setContentIntent(resultPendingIntent);
	    	mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
	    	mBuilder.setAutoCancel(true);
	    	mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	    	
	    	
	    }
	    else
	    {
	    	mBuilder.setSmallIcon(R.drawable.ic_launcher);

	    	mBuilder.setContentTitle(getString(R.string.app_name));
	    	// Singular wording only for exactly "1"; badge "3" gives "3 notificações não lidas".
	    	mBuilder.setContentText(badge + (badge.equals("1")?" notificação não lida":" notificações não lidas"));
	    	mBuilder.setContentIntent(resultPendingIntent);
	    }
	    
	    NotificationManager mNotificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

	    Notification notification = mBuilder.build();
	    
	    mNotificationManager.notify(notificationId,notification);
	    
	    TrackingHelper.trackPushOnMessage(context, intent);
	}
	
	@Override
	protected void onRegistered(Context context, String regId) {
		super.onRegistered(context, regId);
		
		TrackingHelper.trackPushOnRegistered(context, regId);
	}
}
