/*
 * Asks for an e-mail address and requests a password recovery for it, showing a confirmation
 * dialog when the server answers with code "00". The cancel button only finishes the activity.
 * Progress and alerts from the request are routed to BaseActivity's startProgress, stopProgress,
 * setProgressMessage and onAlert.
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

public class ForgotPasswordActivity extends BaseActivity {
	
	private Button btnCancel, btnRedefine;
	private EditText emailField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.forgot_password);
		
		setTitle(R.string.title_forgot_password);
		
		setTitleColor(getResources().getColor(R.color.title));
		
		btnCancel = (Button) findViewById(R.id.cancel);		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});		
		
		btnRedefine = (Button) findViewById(R.id.redefine);
		btnRedefine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// emailField is read at click time, after onCreate has assigned it below. Its text
				// is sent as typed, with no check here.
				final Request request = getAgent().recoveryPassword(emailField.getText().toString());
				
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
					public void onPostExecute(JSONResponse response) {
						stopProgress();
					}
					
					@Override
					public void onAlert(String title, String message) {
						// The call is qualified with the activity because an unqualified onAlert
						// would call the listener's own method. The request is passed along with
						// the alert.
						ForgotPasswordActivity.this.onAlert(title, message, request);
					}
				});
				
				request.setOnResponseListener(new ResponseListener() {
					
					@Override
					public void onResponse(JSONResponse response) {
						
						// Only code "00" gets a visible reaction here. Any other response, or
						// null, leaves the screen as it is, apart from the progress callbacks.
						if(response != null && response.getCode().equals("00")){
							
							// A translucent dialog with no title reuses the shared alert layout.
							// Its cancel button is hidden below, so OK is the only button.
							final Dialog dialog = new Dialog(ForgotPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.dialog_alert);							
							dialog.setTitle(null);
							
							TextView txt_title = (TextView) dialog.findViewById(R.id.title);
							txt_title.setText(R.string.warning);
							
							TextView txt_message = (TextView) dialog.findViewById(R.id.message);
							txt_message.setText(R.string.forgot_success);
							
							Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
							btn_continuar_popin.setText(R.string.ok);							
							btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// Confirming the dialog closes the whole screen, not just the
									// dialog.
									finish();
									dialog.dismiss();									
								}
							});
							
							Button cancel = (Button) dialog.findViewById(R.id.cancel);
							cancel.setVisibility(View.GONE);
							
							dialog.show();		
							
							// The field is cleared while the dialog is showing.
							emailField.setText("");
							
						}
						
					}
				});
				
				request.execute();
				
			}
		});
		
		emailField = (EditText) findViewById(R.id.email_field);		
		emailField.setTextColor(getResources().getColor(R.color.black));
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Records a page view named "EsqueceuSenha" each time the activity starts.
		TrackingHelper.trackPage(this, "EsqueceuSenha");
	}

}
