package br.com.solvovia.ifood.webservice;

import android.content.Context;

import br.com.solvovia.ifood.R;

import com.miretec.webservice.client.IFoodAgentAndroid;

/**
 * This is the Agent responsible to comunicate with the Web Service client.
 * It is necessary to have access and secret keys to access the API.
 */
public class WSAgent extends IFoodAgentAndroid {

	public WSAgent(Context context) {
		super(context);
	}
	
	/**
	 * The URL used like server host.
	 */
	@Override
	public String getUrl() {
		String SERVER_URL = "https://wsloja.miretec.com.br";
		return  System.getProperty("ws.url", SERVER_URL + "/ifood-ws-v3");
	}
	
	/**
	 * Both keys are read from the app's string resources on every call.
	 */
	@Override
	public String getAccessKey() {
		return getContext().getString(R.string.access_key);
	}

	@Override
	public String getSecretKey() {
		return getContext().getString(R.string.secret_key);
	}
}
