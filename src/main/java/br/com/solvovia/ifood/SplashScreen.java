/*
 * Fetches the app configuration from the web service at launch, stores it in a private
 * SharedPreferences file, then opens either TogoActivity or Main. loadConfigs builds a new agent
 * and request each time it runs. On a failed response it shows a blocking dialog whose button
 * calls loadConfigs again, so the splash stays until a fetch succeeds.
 */
package br.com.solvovia.ifood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.solvovia.ifood.utils.SharedPreferencesUtils;
import br.com.solvovia.ifood.webservice.WSAgent;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;

import java.util.HashMap;

public class SplashScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		loadConfigs();
	}
	
	private void loadConfigs() {
		// Declared final so the response callback can write to it after the request completes.
		final SharedPreferences pref = getSharedPreferences("br.com.solvovia.ifood.configurations", MODE_PRIVATE);
		
		WSAgent agent = new WSAgent(this);
		Request request = agent.appConfigurations();
		// All four callbacks are empty, so no progress or alert appears while the request runs.
		request.setOnRequestListener(new RequestListener() {
			
			@Override
			public void onProgressUpdate(String... values) { }
			
			@Override
			public void onPreExecute() { }
			
			@Override
			public void onPostExecute(JSONResponse jsonResponse) { }
			
			@Override
			public void onAlert(String title, String message) { }
		});
		
		request.setOnResponseListener(new ResponseListener() {
			
			@Override
			public void onResponse(JSONResponse jsonResponse) {
				if (jsonResponse != null 
						&& jsonResponse.getCode().equals("00")) {
					// Assumes the data holds a string-to-string map under "appConfigurations".
					HashMap<String, String> config = (HashMap<String, String>) jsonResponse.getData().get("appConfigurations");
					SharedPreferences.Editor e = pref.edit();
					// Clearing first means keys absent from the new response do not survive from
					// an earlier run.
					e.clear();
					
					for(String key : config.keySet()) {
						e.putString(key, config.get(key));
					}
					
					// commit writes synchronously, so the stored values are in place before the
					// flag below is read and the next activity starts.
					e.commit();
					// Reads the "MOBILE.ANDROID.TOGO" setting, with R.bool.toGo as the fallback,
					// to choose the start screen.
					if (SharedPreferencesUtils.getBoolean(SplashScreen.this, "MOBILE.ANDROID.TOGO", R.bool.toGo)) {
						startActivity(new Intent(SplashScreen.this, TogoActivity.class));
					} else {
						startActivity(new Intent(SplashScreen.this, Main.class));
					}
					// Removes the splash so that pressing back on the next screen does not return
					// here.
					finish();
				} else {
					// A null response or any code other than "00" shows this dialog. The cancel
					// button is hidden and back does not close it, so retry is the only way on.
					final Dialog dialog = new Dialog(SplashScreen.this, android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.dialog_alert);
					dialog.setTitle(null);
					TextView titulo = (TextView) dialog.findViewById(R.id.title);
					titulo.setText(R.string.warning);
					TextView texto = (TextView) dialog.findViewById(R.id.message);
					texto.setText(jsonResponse != null ? jsonResponse.getMessage() : null);
					Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
					btn_continuar_popin.setText(R.string.tryagain);
					btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new request starts before this dialog is dismissed, and a further
							// failure shows a fresh dialog.
							loadConfigs();
							dialog.dismiss();
						}
					});
					
					Button btn_cancel = (Button) dialog.findViewById(R.id.cancel);
					btn_cancel.setVisibility(View.GONE);
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		});
		request.execute();
	}
}
