/*
 * Account settings screen: it loads the logged-in account from the web service into the form, and
 * on submit checks phone, area code and an optional password change. It then stores the edited
 * account in the application and in shared preferences before sending it back to the service. The
 * user field first holds the application's account, is replaced by the service reply, and is the
 * object save edits and submits. Both requests route progress and alerts to BaseActivity, and
 * replies touch widgets only through runOnUiThread.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.utils.StringUtils;
import br.com.solvovia.ifood.utils.SecurityUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Phone;
import com.miretec.webservice.util.JSONUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class ConfigurationsActivity extends BaseActivity {

	EditText mName;
	EditText mEmail;
	EditText mPhone;
	EditText mDDD;
	EditText mPasswordConfirm;
	EditText mPasswordNew;
	EditText mPasswordOld;
	Button mBtnSubmit;
	ImageView mUserPicture;
	
	/**
	 * Account being edited; save changes this object in place and then submits it.
	 */
	Account user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.configurations_activity);

        mUserPicture = (ImageView) findViewById(R.id.user_picture);
        mName = (EditText) findViewById(R.id.user_name);
        mEmail = (EditText) findViewById(R.id.user_email);
        mDDD = (EditText) findViewById(R.id.user_ddd);
        mPhone = (EditText) findViewById(R.id.user_phone);
        mPasswordConfirm = (EditText) findViewById(R.id.password_confirm);
        mPasswordNew = (EditText) findViewById(R.id.password_new);
        mPasswordOld = (EditText) findViewById(R.id.password_old);
        
        mBtnSubmit = (Button) findViewById(R.id.submit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();	
			}
		});

        // The email field is read-only, and save never copies it back into the account.
        mEmail.setEnabled(false);
        
        user = getAplicacao().getAccount();
		// The account is fetched with the email and password already held by the application.
		final Request request = getAgent().getAccount(user.getEmail(), user.getPassword(), null); 
		request.setOnRequestListener(new RequestListener() {
			@Override
			public void onProgressUpdate(String... progress) {
		    	ConfigurationsActivity.this.setProgressMessage(progress);
			}

			@Override
			public void onPreExecute() {
		    	ConfigurationsActivity.this.startProgress();	
			}

			@Override
			public void onPostExecute(JSONResponse result) {
		    	ConfigurationsActivity.this.stopProgress();		
			}
			
			@Override
			public void onAlert(String title, String message) {
		    	ConfigurationsActivity.this.onAlert(title, message, request);
			}
		});

		request.setOnResponseListener(new ResponseListener() {
			@Override
			public void onResponse(JSONResponse resp) {
				// Only code "00" replaces user, with the object parsed from the "account" key.
				if ( resp != null && resp.getCode().equals("00") ) {
					
					user = JSONUtils.getDataKey("account", Account.class, resp.getData());
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if ( user.getName() != null )
								mName.setText(StringUtils.capitalizeSentences(user.getName()));

							if ( user.getEmail() != null )
								mEmail.setText(user.getEmail().toLowerCase(Locale.getDefault()));

							// Only the first phone of the account is shown and later edited.
							if ( user.getPhones() != null && user.getPhones().size() > 0 ) {
								Phone phone = user.getPhones().get(0);
								if (phone.getAreaCode() != null)
								mDDD.setText(phone.getAreaCode().toString());
								if (phone.getPhone() != null)
								mPhone.setText(phone.getPhone().toString());
							}

							// The picture is loaded only for a non-empty Facebook id, requesting a
							// 200 by 200 image.
							if ( user.getFacebookId() != null && !user.getFacebookId().equals("") ) {
								ImageLoader.getInstance().displayImage("http://graph.facebook.com/"+user.getFacebookId()+"/picture?width=200&height=200", mUserPicture);
							}
						}
					});
				}
			}
		});
		request.execute();
	}


	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(this, "Configuracoes");
	}
	
	
	private void save() {
        // Checks run in order and stop at the first failure: the phone must have 8 or 9
        // characters, then the area code must not be empty.
        if ( mPhone.getText().length() != 8 && mPhone.getText().length() != 9 ) {
			showMessage("Erro", "O número de telefone deve conter 8 ou 9 dígitos.");
		} else if ( mDDD.getText().length() == 0 ) {
			showMessage("Erro", "Favor digitar o DDD.");
		} else {
			// The password checks apply only when at least one of the three password fields holds
			// text.
			if ( !mPasswordNew.getText().toString().equals("") ||
					!mPasswordOld.getText().toString().equals("") ||
					!mPasswordConfirm.getText().toString().equals("") ) {

				if ( mPasswordOld.getText().toString().equals("") ) {
					showMessage("Erro", "Favor digitar a senha atual");
					return;
				}
				
				// The current password is accepted when it equals the stored value as typed or as
				// its MD5 hex.
				if ( !mPasswordOld.getText().toString().equals(user.getPassword()) &&
						!ConfigurationsActivity.md5(mPasswordOld.getText().toString()).equals(user.getPassword()) ) {
					showMessage("Erro", "A senha digitada não bate com a atual");
					return;
				}
				
				if ( !mPasswordNew.getText().toString().equals(mPasswordConfirm.getText().toString()) ) {
					showMessage("Erro", "As duas senhas não são iguais");
					return;				
				}
				
				// Reached only when new and confirmation match, so this rejects the case where
				// both are empty.
				if ( mPasswordNew.getText().toString().equals(mPasswordConfirm.getText().toString()) && mPasswordNew.getText().toString().equals("") ) {
					showMessage("Erro", "Nova senha não pode ser vazia");
					return;				
				}
				
				// A new password such as "abc12" (5 characters) is rejected; 6 or more pass.
				if ( mPasswordNew.getText().toString().length() < 6) {
					showMessage("Erro", "Favor inserir uma senha com pelo menos 6 caracteres.");
					return;
				}
				
				user.setPassword(mPasswordNew.getText().toString());
			}

			user.setName(mName.getText().toString());
			
			// Phone edits are kept only when the account already has a phone. The parsing throws
			// NumberFormatException if the fields hold non-digits.
			if ( user.getPhones() != null && user.getPhones().size() > 0 ) {
				Phone phone = user.getPhones().get(0);
				phone.setPhone(Long.parseLong(mPhone.getText().toString()));
				phone.setAreaCode(Integer.parseInt(mDDD.getText().toString()));
				user.getPhones().set(0, phone);
			}

			// The application account and preferences are updated before the server call, so they
			// keep the edits whatever the server replies.
			this.getAplicacao().setAccount(user);
			
	        //atualizando o currentUser tambem.
	        SharedPreferences settings = this.getSharedPreferences(getAplicacao().getCompanyGroup(), MODE_PRIVATE);
	        SharedPreferences.Editor e = settings.edit();
	        e.putString(Constants.USER_EMAIL, this.getAplicacao().getAccount().getEmail());
	        // The password is stored encrypted with the key constant, not as typed.
	        e.putString(Constants.USER_PASSWORD, SecurityUtils.encryptText(Constants.USER_PASSWORD_KEY, this.getAplicacao().getAccount().getPassword()));
	        e.putString(Constants.USER_NAME, this.getAplicacao().getAccount().getName());
	        e.putString(Constants.USER_FACEBOOK_ID, this.getAplicacao().getAccount().getFacebookId());
	        // commit writes the preferences synchronously before the save request starts.
	        e.commit();

			
			final Request request = getAgent().saveAccount(this.user);
			request.setOnRequestListener(new RequestListener() {
	    		@Override
	    		public void onProgressUpdate(String... progress) {
	    	    	ConfigurationsActivity.this.setProgressMessage(progress);
	    		}

	    		@Override
	    		public void onPreExecute() {
	    	    	ConfigurationsActivity.this.startProgress();	
	    		}

	    		@Override
	    		public void onPostExecute(JSONResponse result) {
	    	    	ConfigurationsActivity.this.stopProgress();		
	    		}
				
				@Override
				public void onAlert(String title, String message) {
			    	ConfigurationsActivity.this.onAlert(title, message, request);
				}
	    	});
	    	request.setOnResponseListener(new ResponseListener() {
				@Override
				public void onResponse(JSONResponse resp) {
					saveResponse(resp);
				}					
			});
			request.execute();
		}
	}

	
	/**
	 * A confirmation is shown only for code "00"; other replies show nothing here.
	 */
	private void saveResponse(JSONResponse resp) {
		if ( resp != null && resp.getCode().equals("00") ) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ConfigurationsActivity.this.showMessage("Aviso", "As configurações foram salvas com sucesso");
				}
			});
		}
	}

    /**
     * Shows a translucent dialog with the cancel button hidden; OK dismisses it.
     */
    private void showMessage(String title, String message) {
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_alert);
		dialog.setTitle(null);

		TextView textTitle = (TextView) dialog.findViewById(R.id.title);
		textTitle.setText(title);

		TextView text = (TextView) dialog.findViewById(R.id.message);
		text.setText(message);

		Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
		btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);

		dialog.show();    		
		
    }


	/**
	 * Returns null for null input or when MD5 is unavailable. BigInteger(1, …) reads the digest as
	 * positive, and %032x pads it to 32 lowercase hex digits, so a digest starting with byte 0x0a
	 * keeps its leading "0a". getBytes uses the platform default charset.
	 */
	public static String md5(final String input) {
        String md5 = null;

        if(null == input) return null;

        try {

            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes());

            //Converts message digest value in base 16 (hex), 32 digits with leading zeros
            md5 = String.format("%032x", new BigInteger(1, digest.digest()));

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        }
        return md5;
    }	
}
