/*
 * Signs the user in either with the email and password form or through a Facebook session, in both
 * cases by calling the web service agent and handling its JSON reply. A successful reply copies
 * the returned account into the application object and saves it in SharedPreferences named after
 * the company group. It then passes the email to Puxxa.subscribe and finishes with RESULT_OK. The
 * Facebook path first reads the user's profile with a Graph me request and then logs in with the
 * Facebook id. An unsuccessful reply there opens registration, whose result is handled in
 * onActivityResult.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.solvovia.ifood.utils.SecurityUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;
import br.com.solvovia.puxxa.Puxxa;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.util.JSONUtils;

import java.util.Arrays;

public class LoginActivity extends BaseActivity {
	private Button btn_login;
	private Button btn_cadastrese;
	private Button btn_esqueceu_senha;
	private LoginButton btn_login_facebook;

	private static EditText emailField;
	private static EditText senhaField;

	/**
	 * Only the email permission is requested, which the Graph request later reads as the user's
	 * email property.
	 */
	private static final String[] FACEBOOK_PERMS = new String[] { "email" };

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(R.string.title_login);
		setTitleColor(getResources().getColor(R.color.title));

		btn_cadastrese = (Button) findViewById(R.id.signup);
		btn_cadastrese.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Opened for a result so onActivityResult can finish this screen once registration
				// succeeds.
				startActivityForResult(intent, RequestCode.REGISTER);
			}
		});

		btn_esqueceu_senha = (Button) findViewById(R.id.forgot);
		btn_esqueceu_senha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});

		btn_login_facebook = (LoginButton) findViewById(R.id.FBLoginButton);
		btn_login_facebook.setReadPermissions(Arrays.asList(FACEBOOK_PERMS));

		emailField = (EditText) findViewById(R.id.email_field);
		emailField.setTextColor(getResources().getColor(R.color.black));

		senhaField = (EditText) findViewById(R.id.senha_field);
		senhaField.setTextColor(getResources().getColor(R.color.black));

		btn_login = (Button) findViewById(R.id.login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Both fields must be non-empty before any request is sent.
				if (validate()) {
					final Request request = getAgent().login(emailField.getText().toString(),
						senhaField.getText().toString(), null);

					// The request listener drives the progress display around the call: progress
					// is started before execution and stopped after it, progress messages go to
					// the activity, and alerts are passed to the activity together with the
					// request itself.
					request.setOnRequestListener(new RequestListener() {

						@Override
						public void onProgressUpdate(final String... p) {
							setProgressMessage(p);
						}

						@Override
						public void onPreExecute() {
							startProgress();
						}

						@Override
						public void onPostExecute(final JSONResponse response) {
							stopProgress();
						}

						@Override
						public void onAlert(final String title, final String message) {
							LoginActivity.this.onAlert(title, message, request);
						}
					});
					// Only the response listener acts on the result, by handing it to login.
					request.setOnResponseListener(new ResponseListener() {

						@Override
						public void onResponse(final JSONResponse response) {
							login(response);
						}
					});
					request.execute();
				}
			}
		});

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The Facebook SDK needs activity results forwarded to the active session so its login
		// flow can complete; this runs before the registration check.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		if (requestCode == RequestCode.REGISTER) {
			// A successful registration counts as a login: the caller gets RESULT_OK with
			// firstLogin set to true.
			if (resultCode == RESULT_OK) {
				Intent extras = new Intent();
				extras.putExtra("firstLogin", true);
				setResult(RESULT_OK, extras);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled registration closes an open Facebook session and clears its token,
				// so the Facebook sign-in that led here does not stay open.
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.closeAndClearTokenInformation();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(this, "Login");
	}

	// Private Methods

	private boolean validate() {
		// Each field is checked on its own so both can show their required-field error at once;
		// the message is the error_fieldrequired format filled with the field's hint.
		boolean ok = true;

		if (emailField == null || emailField.getText() == null || "".equals(emailField.getText().toString())) {
			emailField.setError(String.format(getString(R.string.error_fieldrequired), emailField.getHint()));
			ok = false;
		}

		if (senhaField == null || senhaField.getText() == null || "".equals(senhaField.getText().toString())) {
			senhaField.setError(String.format(getString(R.string.error_fieldrequired), senhaField.getHint()));
			ok = false;
		}

		return ok;
	}

	// FACEBOOK LOGIN
	@Override
	public void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Only an opened session starts a login; a closed one is just logged.
		if (session != null && session.isOpened()) {
			com.facebook.Request request = com.facebook.Request.newMeRequest(session,
				new com.facebook.Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {

						if (user != null) {
							// The Facebook id is stored both as the account password and as the
							// Facebook id, and these values go into the application object before
							// the service login.
							String emailFace = (String) user.getProperty("email");
							String idFace = user.getId();
							String name = user.getName();

							// Set email e facebookID na Aplicacao
							getAplicacao().setEmail(emailFace);
							getAplicacao().getAccount().setEmail(emailFace);

							getAplicacao().setPassword(idFace);
							getAplicacao().getAccount().setPassword(idFace);

							getAplicacao().getAccount().setFacebookId(idFace);
							getAplicacao().getAccount().setName(name);

							// The service is asked to log in with the Facebook id and email; its
							// reply goes to loginFacebook.
							final Request request = getAgent().loginWithFacebookId(idFace, emailFace);

							request.setOnRequestListener(new RequestListener() {

								@Override
								public void onProgressUpdate(final String... p) {
									setProgressMessage(p);
								}

								@Override
								public void onPreExecute() {
									startProgress();
								}

								@Override
								public void onPostExecute(final JSONResponse response) {
									stopProgress();
								}

								@Override
								public void onAlert(final String title, final String message) {
									LoginActivity.this.onAlert(title, message, request);
								}
							});
							request.setOnResponseListener(new ResponseListener() {

								@Override
								public void onResponse(final JSONResponse response) {
									loginFacebook(response);
								}
							});
							request.execute();

						}
					}
				});

			// executeAsync runs the Graph request in the background and calls onCompleted with the
			// profile.
			request.executeAsync();
		} else if (state.isClosed()) {
			Log.i(getClass().getName(), "Logged out...");
		}
	}

	public void loginFacebook(final JSONResponse resp) {
		// Success needs code "00" and an account entry in the data map.
		if (resp != null && resp.getCode().equals("00") && resp.getData() != null && !resp.getData().isEmpty()
				&& resp.getData().get("account") != null) {
			// Only non-empty fields of the returned account overwrite the values in the
			// application, so values taken from the Facebook profile stay when the service leaves
			// a field blank.
			Account user = JSONUtils.getDataKey("account", Account.class, resp.getData());
			if (user.getName() != null && !"".equals(user.getName())) {
				getAplicacao().getAccount().setName(user.getName());
			}
			if (user.getEmail() != null && !"".equals(user.getEmail())) {
				getAplicacao().getAccount().setEmail(user.getEmail());
				getAplicacao().setEmail(user.getEmail());
			}
			if (user.getPassword() != null && !"".equals(user.getPassword())) {
				getAplicacao().getAccount().setPassword(user.getPassword());
				getAplicacao().setPassword(user.getPassword());
			}
			if (user.getFacebookId() != null && !"".equals(user.getFacebookId())) {
				getAplicacao().getAccount().setFacebookId(user.getFacebookId());
			}

			// The password is stored only as the output of SecurityUtils.encryptText with the
			// USER_PASSWORD_KEY constant, while the other values are stored as they are; commit
			// writes synchronously before the screen finishes.
			SharedPreferences settings = getSharedPreferences(getAplicacao().getCompanyGroup(), MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("LoggedUserEmail", getAplicacao().getAccount().getEmail());
			editor.putString("LoggedUserPassword", SecurityUtils.encryptText(Constants.USER_PASSWORD_KEY, getAplicacao().getAccount().getPassword()));
			editor.putString("LoggedUser", getAplicacao().getAccount().getName());
			editor.putString("LoggedUserFacebookID", getAplicacao().getAccount().getFacebookId());
			editor.commit();

			Puxxa.subscribe(this, user.getEmail());

			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (resp != null) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(intent, RequestCode.REGISTER);
		} else {
			// No reply at all logs the application out.
			getAplicacao().logout(this);
		}
	}

	// LOGIN FORM

	public void login(final JSONResponse resp) {
		// Same success test and account handling as loginFacebook, but here any failure, with or
		// without a reply, logs out instead of opening registration.
		if (resp != null && resp.getCode().equals("00") && resp.getData() != null && !resp.getData().isEmpty()
				&& resp.getData().get("account") != null) {
			Account user = JSONUtils.getDataKey("account", Account.class, resp.getData());
			if (user.getName() != null && !"".equals(user.getName())) {
				getAplicacao().getAccount().setName(user.getName());
			}
			if (user.getEmail() != null && !"".equals(user.getEmail())) {
				getAplicacao().getAccount().setEmail(user.getEmail());
				getAplicacao().setEmail(user.getEmail());
			}
			if (user.getPassword() != null && !"".equals(user.getPassword())) {
				getAplicacao().getAccount().setPassword(user.getPassword());
				getAplicacao().setPassword(user.getPassword());
			}
			if (user.getFacebookId() != null && !"".equals(user.getFacebookId())) {
				getAplicacao().getAccount().setFacebookId(user.getFacebookId());
			}

			SharedPreferences settings = getSharedPreferences(getAplicacao().getCompanyGroup(), MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("LoggedUserEmail", getAplicacao().getAccount().getEmail());
			editor.putString("LoggedUserPassword", SecurityUtils.encryptText(Constants.USER_PASSWORD_KEY, getAplicacao().getAccount().getPassword()));
			editor.putString("LoggedUser", getAplicacao().getAccount().getName());
			editor.putString("LoggedUserFacebookID", getAplicacao().getAccount().getFacebookId());
			editor.commit();

			Puxxa.subscribe(this, user.getEmail());

			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		} else {
			getAplicacao().logout(this);
		}
	}
}
