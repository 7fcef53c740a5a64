/*
 * Shows an Address received in the "address" extra and lets the user add a complement and a
 * reference before returning it. OK runs validate, copies both text fields onto the address and
 * finishes with RESULT_OK, putting the updated Address back under the same extra key for the
 * caller's activity result. The location's requireCompl flag drives both the layout and
 * validation: when set, the street number and the no-complement checkbox are hidden and a
 * complement is mandatory.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miretec.webservice.model.account.Address;

public class AddressAddActivity extends BaseActivity {

	EditText mComplement;
	CheckBox mNoComplement;
	EditText mReference;

	private Address address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.address_add);

		// The caller must supply this extra with a Location whose zip code is non-null; the next
		// lines dereference both without checks.
		address = (Address) getIntent().getSerializableExtra("address");

		TextView zipcode = (TextView) findViewById(R.id.zipcode);
		zipcode.setText(address.getLocation().getZipCode().toString());

		TextView streetAddress = (TextView) findViewById(R.id.streetAddress);
		streetAddress.setText(address.getLocation().getAddress());			

		TextView streetNumber = (TextView) findViewById(R.id.streetNumber);
		// The number is shown only when present and the location does not require a complement;
		// otherwise its view is removed from the layout.
		if (address.getStreetNumber() != null && !address.getLocation().getRequireCompl()) {
			streetNumber.setText(address.getStreetNumber().toString());
		}
		else {
			streetNumber.setVisibility(View.GONE);
		}

		TextView district = (TextView) findViewById(R.id.district);
		district.setText(address.getLocation().getDistrict());

		TextView city = (TextView) findViewById(R.id.city);
		city.setText(address.getLocation().getCity());

		TextView state = (TextView) findViewById(R.id.state);
		state.setText(address.getLocation().getState());

		mComplement = (EditText) findViewById(R.id.complement);
		mReference = (EditText) findViewById(R.id.reference);
		mNoComplement = (CheckBox) findViewById(R.id.no_address_complement);

		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(validate()) {
					// Both fields are copied as typed, so an allowed empty complement is stored as
					// an empty string.
					address.setCompl(mComplement.getText().toString());
					address.setReference(mReference.getText().toString());

					Intent returnIntent = new Intent();
					returnIntent.putExtra("address", address);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		// guarantee that we are not showing the no complement field without need
		if (address.getLocation().getRequireCompl()) {
			// The checkbox is hidden because, when a complement is required, the first rule in
			// validate rejects an empty complement whether or not the box is ticked.
			mNoComplement.setVisibility(View.GONE);
		}
	}

	/**
	 * A complement is required when the location demands it, or when it does not but the
	 * no-complement box is unchecked. Example: requireCompl false, box checked and complement
	 * empty gives true; with the box unchecked it gives the required-field toast, naming the field
	 * by the complement's hint.
	 */
	private boolean validate() {
		boolean retorno = false;

		if (address.getLocation().getRequireCompl() && (mComplement == null || mComplement.getText() == null || mComplement.getText().toString().equals(""))) {
			Toast.makeText(AddressAddActivity.this, String.format(getString(R.string.error_fieldrequired), mComplement.getHint()), Toast.LENGTH_SHORT).show();
		}
		else if (!mNoComplement.isChecked() && (mComplement == null || mComplement.getText() == null || "".equals(mComplement.getText().toString()))) {
			Toast.makeText(AddressAddActivity.this, String.format(getString(R.string.error_fieldrequired), mComplement.getHint()), Toast.LENGTH_SHORT).show();
		}
		else {
			retorno = true;
		}

		return retorno;
	}
}
