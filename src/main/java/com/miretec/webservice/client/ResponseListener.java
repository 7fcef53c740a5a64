/*
 * Receives a request's JSON response; onCancel is optional and does nothing unless overridden.
 */
package com.miretec.webservice.client;

import com.miretec.webservice.model.JSONResponse;

public abstract class ResponseListener {

	public abstract void onResponse(JSONResponse response);

	public void onCancel() {

	}

}
