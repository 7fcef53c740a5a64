/*
 * Collects name, email, area code, phone and password, checks them locally, and only then sends a
 * create-account request. When the server answers with code "00", the entered email, name and
 * password are copied into the application's account and into private SharedPreferences, the email
 * is subscribed with Puxxa, and the activity finishes with RESULT_OK. Any other answer shows a
 * toast and keeps the form open.
 */
package br.com.solvovia.ifood;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.solvovia.ifood.utils.SecurityUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;
import br.com.solvovia.puxxa.Puxxa;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Phone;

import java.util.ArrayList;

public class RegisterActivity extends BaseActivity {

	EditText nome_field;
	EditText email_field;
	EditText telefone_field;
	EditText ddd_field;
	EditText senha_field;
	EditText repetir_senha_field;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.register);
    	setTitle(R.string.title_register);
    	
    	nome_field = (EditText) findViewById(R.id.nome_field);
    	email_field = (EditText) findViewById(R.id.email_field);
    	telefone_field = (EditText) findViewById(R.id.telefone_field);
    	ddd_field = (EditText) findViewById(R.id.ddd_field);
    	senha_field = (EditText) findViewById(R.id.senha_field);
    	repetir_senha_field = (EditText) findViewById(R.id.repetir_senha_field);
    	Button register = (Button) findViewById(R.id.register);
    	
    	// Pre-fills name and email from the account already held by the application, skipping null
    	// or empty values.
    	if(getAplicacao().getAccount().getName() != null && !"".equals(getAplicacao().getAccount().getName())){
    		nome_field.setText(getAplicacao().getAccount().getName());
    	}
    	if(getAplicacao().getAccount().getEmail() != null && !"".equals(getAplicacao().getAccount().getEmail())){
    		email_field.setText(getAplicacao().getAccount().getEmail());
    	}

    	if(getAplicacao().getAccount().getName() != null && !"".equals(getAplicacao().getAccount().getName())){
        	nome_field.setText(getAplicacao().getAccount().getName());
        }
    	
    	register.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// register runs only when every check passes, which also keeps its number
					// parsing on input that matches the patterns.
					if(validate()){
						register();
					}
				}
			}
		);
    }
	
	@Override  
    public void onStart() {
        super.onStart();
        TrackingHelper.trackPage(this, "Cadastro");
    }
	
	private boolean validate(){
		// Every check runs even after one fails, so all invalid fields show their errors at once.
		boolean isValid = true;
		if(nome_field.getText().toString().equals("")){
			nome_field.setError(String.format(getString(R.string.error_fieldrequired), nome_field.getHint()));
			isValid = false;
		}
		
		// The trimmed email is written back to the field, so register and createAccount read the
		// trimmed value.
		email_field.setText(email_field.getText().toString().trim());
		if(email_field.getText().toString().equals("")){
			email_field.setError(String.format(getString(R.string.error_fieldrequired), email_field.getHint()));
			isValid = false;
		}else if(email_field.getText().toString().contains(" ")){
			email_field.setError(String.format(getString(R.string.error_invalidemail), email_field.getHint()));
			isValid = false;
		}
		
		if(ddd_field.getText().toString().equals("")){
			ddd_field.setError(String.format(getString(R.string.error_fieldrequired), ddd_field.getHint()));
			isValid = false;
		}else{
			try{
				String dddTxt = ddd_field.getText().toString();
				// Exactly two digits from 1 to 9: "11" passes, while "01", "1" and "123" fail.
				if(!java.util.regex.Pattern.matches("^[1-9]{2}$", dddTxt)){
					ddd_field.setError(String.format(getString(R.string.error_fieldnumberinvalid), ddd_field.getHint()));
					isValid = false;
				}
			}catch(Exception e){
				ddd_field.setError(String.format(getString(R.string.error_fieldnumberinvalid), ddd_field.getHint()));
				isValid = false;
			}
		}
		
		if(telefone_field.getText().toString().equals("")){
			telefone_field.setError(String.format(getString(R.string.error_fieldrequired), telefone_field.getHint()));
			isValid = false;
		}else{
			try{
				String phoneTxt = telefone_field.getText().toString();
				// Accepts an optional leading 9, four digits, an optional hyphen and four more
				// digits, so "91234-5678" and "12345678" pass and "1234-567" fails.
				if(!java.util.regex.Pattern.matches("^9?[0-9]{4}-?[0-9]{4}$", phoneTxt)){
					telefone_field.setError(String.format(getString(R.string.error_fieldnumberinvalid), telefone_field.getHint()));
					isValid = false;
				}
			}catch(Exception e){
				telefone_field.setError(String.format(getString(R.string.error_fieldnumberinvalid), telefone_field.getHint()));
				isValid = false;
			}
		}
		
		if(senha_field.getText().toString().equals("")){
			senha_field.setError(String.format(getString(R.string.error_fieldrequired), senha_field.getHint()));
			isValid = false;
		}
		
		// An empty password fails this check too, so its length message replaces the
		// required-field message set just above.
		if(senha_field.getText().toString().length()<6){
			senha_field.setError("Campo 'Senha' deve ter pelo menos 6 caracteres..");
			isValid = false;
		}
		
		if(!senha_field.getText().toString().equals(repetir_senha_field.getText().toString())){
			repetir_senha_field.setError("Campo 'Repetir Senha' deve ser igual ao campo 'Senha'");
			isValid = false;
		}
		
		return isValid;
		
	}
	
	public void register() {
		Account account = new Account();
		account.setPhones(new ArrayList<Phone>());
		Phone phone = new Phone();
		// Both parses assume validate passed: "91234-5678" becomes 912345678 once the hyphen is
		// removed.
		phone.setAreaCode(Integer.valueOf(ddd_field.getText().toString()));
		phone.setPhone(Long.valueOf(telefone_field.getText().toString().replace("-", "")));
		account.getPhones().add(phone);
		account.setName(nome_field.getText().toString());
		account.setEmail(email_field.getText().toString());
		account.setPassword(senha_field.getText().toString());
		
		// The progress dialog opens in onPreExecute and closes in onPostExecute, and createAccount
		// receives the response.
		final Request request = getAgent().createAccount(account);
		request.setOnRequestListener(new RequestListener() {
			@Override
			public void onProgressUpdate(String... values) {
				setProgressMessage(values);
			}
			
			@Override
			public void onPreExecute() {
				startProgress("Aguarde. Efetivando o cadastro...");
			}
			
			@Override
			public void onPostExecute(JSONResponse jsonResponse) {
				stopProgress();
			}

			@Override
			public void onAlert(String title, String message) {
				RegisterActivity.this.onAlert(title, message, request);
			}
		});
		request.setOnResponseListener(new ResponseListener() {
			@Override
			public void onResponse(JSONResponse jsonResponse) {
				createAccount(jsonResponse);
			}
		});
		request.execute();
	}
	
	public void createAccount(JSONResponse resp) {
		// Code "00" is treated as success; a null response or any other code falls through to the
		// error toast.
		if(resp != null && resp.getCode().equals("00")){
			// The preferences file is named after the application's company group, so the saved
			// login belongs to that group.
			SharedPreferences settings = getSharedPreferences(getAplicacao().getCompanyGroup(), Context.MODE_PRIVATE);

			getAplicacao().setEmail(email_field.getText().toString());
			getAplicacao().setPassword(senha_field.getText().toString());
			getAplicacao().getAccount().setName(nome_field.getText().toString());
			getAplicacao().getAccount().setEmail(email_field.getText().toString());
			getAplicacao().getAccount().setPassword(senha_field.getText().toString());
			
			SharedPreferences.Editor editor = settings.edit();			
			editor.putString("LoggedUserEmail", email_field.getText().toString());
			// The password is stored encrypted with SecurityUtils under
			// Constants.USER_PASSWORD_KEY, while the email and name are stored as typed.
			editor.putString("LoggedUserPassword", SecurityUtils.encryptText(Constants.USER_PASSWORD_KEY, senha_field.getText().toString()));
			editor.putString("LoggedUser", nome_field.getText().toString());
			// commit writes synchronously, so the saved login is on disk before the activity
			// finishes.
			editor.commit();
			Puxxa.subscribe(this, getAplicacao().getEmail());
			// The result is set before finish so the activity that started this screen receives
			// RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}else{
			Toast.makeText(this, "Ocorreu um erro no cadastro, por favor tente novamente!", Toast.LENGTH_SHORT).show();
		}
	}
}
