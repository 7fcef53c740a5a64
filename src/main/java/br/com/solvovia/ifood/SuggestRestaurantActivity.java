/*
 * A form that sends a restaurant suggestion (name, phone, reason) together with the current
 * order's address through the agent from BaseActivity. Pressing OK runs validate first, and only a
 * valid form builds and executes the request. Progress is shown through the base activity's
 * helpers. A response with code "00" thanks the user and clears the fields.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;

public class SuggestRestaurantActivity extends BaseActivity {
	
	EditText mName;
	EditText mPhone;
	EditText mReason;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.suggest_restaurant_activity);
		
		mName = (EditText) findViewById(R.id.name);
		mPhone = (EditText) findViewById(R.id.phone);
		mReason = (EditText) findViewById(R.id.reason);
		
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					// Values are read at click time, and the address comes from the application's
					// current order, which must be non-null here.
					final Request request = getAgent().suggestRestaurant(getAplicacao().getOrder().getAddress(),
																		mName.getText().toString(), 
																		mPhone.getText().toString(), 
																		mReason.getText().toString());
					// Kept final because onAlert hands this same request to the activity's alert
					// handler.
					request.setOnRequestListener(new RequestListener() {
						
						@Override
						public void onProgressUpdate(String... values) {
							setProgressMessage(values);	
						}
						
						@Override
						public void onPreExecute() {
							startProgress();
						}
						
						@Override
						public void onPostExecute(JSONResponse jsonResponse) {
							stopProgress();
						}
						
						@Override
						public void onAlert(String title, String message) {
							SuggestRestaurantActivity.this.onAlert(title, message, request);
						}
					});
					
					request.setOnResponseListener(new ResponseListener() {
						
						@Override
						public void onResponse(JSONResponse jsonResponse) {
							// Only a "00" response is handled here; any other code or a null
							// response leaves the fields as typed.
							if (jsonResponse != null 
									&& jsonResponse.getCode().equals("00")) {
								final Dialog dialog = new Dialog(SuggestRestaurantActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.dialog_alert);
								dialog.setTitle(null);
								TextView titulo = (TextView) dialog.findViewById(R.id.title);
								titulo.setText(R.string.thanks);
								TextView texto = (TextView) dialog.findViewById(R.id.message);
								texto.setText(R.string.restaurant_suggest_thanks);
								Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
								btn_continuar_popin.setText(R.string.ok);
								btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								
								Button btn_cancel = (Button) dialog.findViewById(R.id.cancel);
								btn_cancel.setVisibility(View.GONE);
								dialog.show();
								
								// Fields are cleared only after success, so a failed send keeps
								// the input for another try.
								mName.setText("");
								mPhone.setText("");
								mReason.setText("");
							}
						}
					});
					request.execute();
				}
			}
		});
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Runs on every onStart, so returning to this screen from another one is tracked again.
		TrackingHelper.trackPage(this, "SugestaoRestaurante");
	}
	
	/**
	 * Returns false if name or reason is empty; phone is optional and never checked.
	 */
	private boolean validate() {
		boolean isValid = true;
		
		// Clears old errors first so that a field corrected since the last press loses its
		// message.
		mName.setError(null);
		mReason.setError(null);
		
		// Both checks always run, so one press can flag both fields; each message is
		// error_fieldrequired formatted with that field's hint.
		if (mName.getText() == null
				|| "".equals(mName.getText().toString())) {
			mName.setError(String.format(getString(R.string.error_fieldrequired), mName.getHint()));
			isValid = false;
		}
		
		if (mReason.getText() == null
				|| "".equals(mReason.getText().toString())) {
			mReason.setError(String.format(getString(R.string.error_fieldrequired), mReason.getHint()));
			isValid = false;
		}
		
		return isValid;
	}
}
