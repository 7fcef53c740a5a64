/*
 * Runs a web-service request off the main thread by wrapping it in an AsyncTask whose callbacks
 * forward to the inherited hooks preExecute, doRequest, progressUpdate, postExecute and cancelled.
 * Each call to execute builds a fresh task and stores it in the task field, and cancel acts on
 * that stored task.
 */
package com.miretec.webservice.client;

import android.os.AsyncTask;

import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.server.HttpMethod;

import java.util.Map;

public class RequestAndroid extends Request {

	/**
	 * The task most recently started by execute; it stays null until execute runs, and until then
	 * cancel does nothing.
	 */
	private AsyncTask<Void, String, JSONResponse> task;

	static {
		// On API levels below Froyo, HTTP keep-alive is switched off for the whole process. This runs
		// once, when the class is loaded.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			java.lang.System.setProperty("http.keepAlive", "false");
		}
	}

	public RequestAndroid(Agent wsAgent, HttpMethod httpMethod, String url, Map<String, Object> params) {
		super(wsAgent, httpMethod, url, params);
	}

	@Override
	public void execute() {
		// AsyncTask runs doInBackground on a worker thread and the other callbacks on the UI
		// thread.
		task = new AsyncTask<Void, String, JSONResponse>() {
			@Override
			protected void onCancelled() {
				super.onCancelled();
				cancelled();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				preExecute();
			}

			@Override
			protected JSONResponse doInBackground(Void... param) {
				return doRequest();
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				progressUpdate(values);
			}

			@Override
			protected void onPostExecute(JSONResponse response) {
				super.onPostExecute(response);
				postExecute(response);
			}
		};
		task.execute();
	}

	@Override
	public void cancel() {
		// Defaults to interrupting the worker thread if the request is already running.
		cancel(true);
	}

	public void cancel(boolean mayInterruptIfRunning) {
		// Skips a task that is already cancelled, so a repeated cancel has no further effect.
		if (task != null && !task.isCancelled()) {
			this.task.cancel(mayInterruptIfRunning);
		}
	}

}
