/*
 * Registers this device's push token with the API and, when the reply carries a subscriber id,
 * stores it through Puxxa.saveSubscriber and notifies a SubscribeCallback.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Task for subscribing device on Puxxa API
 */
public class SubscribeTask extends LocatedPuxxaTask {
	private SubscribeCallback callback;

	public SubscribeTask(Context context, String login, String deviceToken, SubscribeCallback callback) {
		super(context, Service.SUBSCRIBE);
		this.callback = callback;

		// The device token is saved before the request is sent, so it is kept even when
		// subscription fails.
		Puxxa.saveSetting(context, "DEVICE_TOKEN", deviceToken);

		addParameter("regid", deviceToken);
		addParameter("pushservicetype", "gcm");
		addParameter("account", Puxxa.getAccountName(context));
		addParameter("login", login);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.toLowerCase(Locale.getDefault()).contains("success")) {
			try {
				JSONObject jObject = new JSONObject(result);
				JSONObject data = jObject.getJSONObject("data");

				if (data != null) {
					// getString throws when subscriber is absent, which the catch below reports as
					// a data error; an empty value instead reaches the "No subscribed!" branch.
					String subsc = data.getString("subscriber");
					if (subsc != null && !subsc.equals("")) {
						Puxxa.saveSubscriber(context, subsc);

						Log.v("Puxxa SDK", "Subscribed with Success!");

						if (this.callback != null)
							this.callback.onSuccess();

					} else {
						Log.e("Puxxa SDK", "No subscribed!");

						if (this.callback != null)
							this.callback.onFail("No subscribed!");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (this.callback != null)
					this.callback.onFail("Error getting data from server response");
			}
		} else {
			if (this.callback != null) {
				try {
					// A null or non-JSON body throws here and falls to the catch, which reports
					// the generic "Error".
					JSONObject jObject = new JSONObject(result);
					String errorMesage = jObject.getString("message");
					this.callback.onFail(errorMesage);
				} catch (Exception e) {
					Log.e("Topic", "JsonException when getting the error message from server response.");
					if (this.callback != null)
						this.callback.onFail("Error");
				}
			}
		}
	}

}
