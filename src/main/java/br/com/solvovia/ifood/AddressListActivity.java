/*
 * Displays the address_list layout, adding no behaviour beyond BaseActivity.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;

public class AddressListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.address_list);
	}
}
