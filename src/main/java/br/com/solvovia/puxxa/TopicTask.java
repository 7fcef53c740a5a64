/*
 * Lists the API's topics for a TopicCallback, and can instead switch a topic's subscription on or
 * off. Both paths run through PuxxaTask, and onPostExecute either parses the data field into a
 * List<Topic> on success or passes a server message to onFail.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.util.Log;

import br.com.solvovia.puxxa.model.Topic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Task for get a list of topics from Puxxa API
 */
public class TopicTask extends PuxxaTask {
	private TopicCallback callback;

	public TopicTask(Context context, TopicCallback callback) {
		super(context, Service.TOPIC);
		this.callback = callback;
	}

	/**
	 * Call this instead of execute(): it retargets the task to TOPIC_UPDATE and adds key and
	 * subscribe ("true" or "false") on top of the constructor's parameters. An AsyncTask runs only
	 * once, so each update needs a new TopicTask.
	 */
	public void executeUpdate(Topic topic, Boolean subscribe) {
		super.setService(Service.TOPIC_UPDATE);
		addParameter("key", String.valueOf(topic.getKey()));
		addParameter("subscribe", String.valueOf(subscribe));

		this.execute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.toLowerCase(Locale.getDefault()).contains("success")) {

			try {
				JSONObject jObject = new JSONObject(result);
				String data = jObject.getString("data");

				if (this.callback != null) {
					Type listType = new TypeToken<List<Topic>>() {
					}.getType();
					List<Topic> topics = new Gson().fromJson(data, listType);
					this.callback.onSuccess(topics);
				}
			} catch (Exception e) {
				Log.e("Topic", "JsonException when getting data from server response.");
				if (this.callback != null)
					this.callback.onFail("Error getting data from server response");
			}
		} else {
			if (this.callback != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					String errorMesage = jObject.getString("message");
					String code = jObject.getString("code");

					// A subscriber-related ERROR_PARAMETER reply is turned into a plain
					// not-subscribed message, while other errors pass the server text through.
					if (errorMesage.contains("subscriber") && "ERROR_PARAMETER".equals(code))
						this.callback.onFail("This device was not subscribed yet.");
					else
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
