/*
 * Fetches a page of notifications in the background through PuxxaTask and turns the JSON reply
 * into a list of Notification objects for a NotificationCallback. The constructor adds optional
 * paging parameters to the query before execution, and onPostExecute, which runs after the
 * request, routes the body to onSucess or to onFail with a readable message.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.util.Log;

import br.com.solvovia.puxxa.model.Notification;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Task for get a list of notifications from Puxxa API
 */
public class NotificationTask extends PuxxaTask {
	private NotificationCallback callback;

	public NotificationTask(Context context, NotificationCallback callback, Integer pageno, Integer pagesize) {
		super(context, Service.NOTIFICATION);
		this.callback = callback;

		// Null paging values add nothing, so the server's own defaults apply; for example, pageno
		// 2 with pagesize null sends only page=2.
		if (pageno != null)
			addParameter("page", pageno.toString());

		if (pagesize != null)
			addParameter("limit", pagesize.toString());

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Any body containing "success" in any letter case takes the success path, while a null
		// body goes to the error branch.
		if (result != null && result.toLowerCase(Locale.getDefault()).contains("success")) {

			try {
				JSONObject jObject = new JSONObject(result);
				// The data field is pulled out as raw JSON text so Gson can bind it to
				// List<Notification> through the TypeToken.
				String data = jObject.getString("data");

				if (this.callback != null) {
					Type listType = new TypeToken<List<Notification>>() {
					}.getType();
					List<Notification> notifications = new Gson().fromJson(data, listType);
					this.callback.onSucess(notifications);
				}
			} catch (Exception e) {
				Log.e("Notification", "JsonException when getting data from server response.");
				if (this.callback != null)
					this.callback.onFail("Error getting data from server response");
			}
		} else {
			if (this.callback != null) {
				try {
					String callbackMessage = "Problem getting the notifications. Please, verify your connection.";
					if (result != null) {
						JSONObject resp = new JSONObject(result);
						String errorMesage = resp.getString("message");
						String code = resp.getString("code");

						if (errorMesage.contains("subscriber") && "ERROR_PARAMETER".equals(code))
							callbackMessage = "This device was not subscribed yet.";
						else
							callbackMessage = errorMesage;
					}
					this.callback.onFail(callbackMessage);
				} catch (Exception e) {
					Log.e("Notification", "JsonException when getting the error message from server response.");
					if (this.callback != null)
						this.callback.onFail("Error");
				}
			}
		}
	}
}
