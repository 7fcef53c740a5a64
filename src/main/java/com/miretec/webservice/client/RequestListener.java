/*
 * Callback contract for a request's stages: start, progress strings, the JSON result, and a titled
 * alert.
 */
package com.miretec.webservice.client;

import com.miretec.webservice.model.JSONResponse;

public abstract class RequestListener {

	public abstract void onPreExecute();

	public abstract void onProgressUpdate(String... progress);

	public abstract void onPostExecute(JSONResponse response);

	public abstract void onAlert(String title, String msg);

}
