/*
 * Collects a contact form (name, email, area code, phone, message), checks it locally and sends it
 * through the agent's contactUs request, while a WebView on the same screen loads a help page. One
 * ProgressDialog is shared by both parts. The page load shows it at start and on every followed
 * link, and hides it when a page finishes. The exit paths dismiss it. On a success code the fields
 * are cleared and a thanks dialog offers a single OK that closes the screen, while Back first
 * steps through the WebView's history.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.contact.Contact;

import java.util.regex.Pattern;

public class TalkToUsActivity extends BaseActivity {

	/**
	 * mDDD holds the two-digit area code, which is joined in front of mPhone when the contact is
	 * built.
	 */
	EditText mName, mEmail, mDDD, mPhone, mReason;
	WebView mWebview;
	/**
	 * Created in onCreate and only hidden between pages so it can be shown again; it is dismissed
	 * when the activity closes.
	 */
	ProgressDialog progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_to_us_activity);
		
		mName = (EditText) findViewById(R.id.name);
		mEmail = (EditText) findViewById(R.id.email);
		mDDD = (EditText) findViewById(R.id.ddd);
		mPhone = (EditText) findViewById(R.id.phone);
		mReason  = (EditText) findViewById(R.id.explanation);
		
		progress= new ProgressDialog(this);
		progress.setMessage("Aguarde. Carregando...");
		// Shown before the first load so progress is visible until onPageFinished hides it.
		progress.show();
		
		mWebview = (WebView) findViewById(R.id.webview);
		mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				progress.show();
				// Loading the link in this view and returning true keeps navigation inside this
				// WebView instead of handing the URL elsewhere, and the dialog is shown again for
				// each such page.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view,String url){
				progress.hide();
			}
	    });
		mWebview.loadUrl("http://support.example/hc");
		
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Nothing is sent when any check fails; validate() has already put the error marks
				// on the failing fields.
				if(validate()){
					
					Contact contact = new Contact();
					contact.setName(mName.getText().toString());
					contact.setEmail(mEmail.getText().toString());
					// The area code and number are joined with no separator, and any hyphen typed
					// in the phone is kept, so "11" and "98765-4321" become "1198765-4321".
					contact.setPhone(mDDD.getText().toString() + mPhone.getText().toString());
					contact.setMessage(mReason.getText().toString());
					
					// Both listeners are attached before execute() below starts the request.
					final Request request = getAgent().contactUs(contact);
					request.setOnRequestListener(new RequestListener() {
						
						@Override
						public void onProgressUpdate(String... values) {
							setProgressMessage(values);
						}
						
						@Override
						public void onPreExecute() {
							startProgress("Aguarde. Enviando contato...");
						}
						
						@Override
						public void onPostExecute(JSONResponse response) {
							stopProgress();
						}
						
						@Override
						public void onAlert(String title, String message) {
							TalkToUsActivity.this.onAlert(title, message, request);
						}
					});
					request.setOnResponseListener(new ResponseListener() {

						@Override
						public void onResponse(JSONResponse response) {
							// Only code "00" counts as success; a null response or any other code
							// leaves the form and its text untouched.
							if(response != null && response.getCode().equals("00")){
								final Dialog dialog = new Dialog(TalkToUsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.dialog_alert);
								dialog.setTitle(null);
								TextView textTitle = (TextView)dialog.findViewById(R.id.title);
								textTitle.setText(R.string.thanks);
								TextView textMessage = (TextView)dialog.findViewById(R.id.message);
								textMessage.setText(R.string.talktous_thanks);
								Button btn_continuar_popin = (Button)dialog.findViewById(R.id.ok);
								btn_continuar_popin.setText(R.string.ok);
								btn_continuar_popin.setOnClickListener(new View.OnClickListener() {  
									
									@Override  
									public void onClick(View v) {  
										// Dismissing the shared progress dialog before finish()
										// releases its window together with the activity.
										progress.dismiss();
										finish();
										dialog.dismiss();  
									}
								});
								Button btn_cancelar_popin = (Button)dialog.findViewById(R.id.cancel);
								// Hiding cancel leaves OK as the only way out of the thanks
								// dialog, and OK always closes this screen.
								btn_cancelar_popin.setVisibility(View.GONE);
								dialog.show();
								
								mName.setText("");
								mEmail.setText("");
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
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(this, "Contato");
	}
	
	@Override
	public void onBackPressed() {
		// Back first walks the help page's history. Only when there is no page to go back to does
		// the activity close, after dismissing the progress dialog.
		if(mWebview.canGoBack()){
			mWebview.goBack();
		}
		else{
			progress.dismiss();
			finish();
			super.onBackPressed();
		}
	}
	
	/**
	 * Runs every check instead of stopping at the first failure, so each bad field shows its own
	 * message at once. Each message is the field's hint formatted into a required or
	 * invalid-number string. Returns true only when no check failed.
	 */
	private boolean validate(){
		
		boolean valid = true;
		
		mName.setError(null);
		mEmail.setError(null);
		mReason.setError(null);
		
		if(mName.getText() == null || "".equals(mName.getText().toString())){
			mName.setError(String.format(getString(R.string.error_fieldrequired),mName.getHint()));
			valid = false;
		}
		
		if(mEmail.getText() == null || "".equals(mEmail.getText().toString())){
			mEmail.setError(String.format(getString(R.string.error_fieldrequired),mEmail.getHint()));
			valid = false;
		}
		
		String ddd = mDDD.getText().toString();
		if(ddd.equals("")){
			mDDD.setError(String.format(getString(R.string.error_fieldrequired),mDDD.getHint()));
			valid = false;
		}
		else{
			try {
				String dddTxt = mDDD.getText().toString();
				// Exactly two digits, each from 1 to 9: "11" passes, while "10", "1" and "011"
				// fail.
				if (!Pattern.matches("^[1-9]{2}$", dddTxt)) {
					mDDD.setError(String.format(getString(R.string.error_fieldnumberinvalid), mDDD.getHint()));
					valid = false;
				}
			} catch (Exception e) {
				mDDD.setError(String.format(getString(R.string.error_fieldnumberinvalid), mDDD.getHint()));
				valid = false;
			}
		}
		
		String phone = mPhone.getText().toString();
		if(phone.equals("")){
			mPhone.setError(String.format(getString(R.string.error_fieldrequired),mPhone.getHint()));
			valid = false;
		}
		else{
			try {
				String phoneTxt = mPhone.getText().toString();
				// An optional leading 9, four digits, an optional hyphen and four more digits:
				// "98765-4321", "1234-5678" and "12345678" pass, while "123-4567" fails.
				if (!Pattern.matches("^9?[0-9]{4}-?[0-9]{4}$", phoneTxt)) {
					mPhone.setError(String.format(getString(R.string.error_fieldnumberinvalid), mPhone.getHint()));
					valid = false;
				}
			} catch (Exception e) {
				mPhone.setError(String.format(getString(R.string.error_fieldnumberinvalid), mPhone.getHint()));
				valid = false;
			}
		}
		
		if(mReason.getText() == null || "".equals(mReason.getText().toString())){
			mReason.setError(String.format(getString(R.string.error_fieldrequired),mReason.getHint()));
			valid = false;
		}
		
		return valid;
	}
}
