/*
 * Address search screen with two tabs, by zip code and by street, shown in a non-swipeable pager.
 * A tab flow that returns a previewed address under RequestCode.PREVIEW_ADDRESS has it passed
 * straight back to this activity's caller with RESULT_OK, after which the activity finishes.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;

import br.com.solvovia.ifood.ui.NonSwipeableViewPager;
import br.com.solvovia.ifood.ui.tab.Tab;
import br.com.solvovia.ifood.ui.tab.TabAdapter;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.model.account.Address;

import java.util.ArrayList;

public class AddressSearchActivity extends BaseTabbedActivity {

	/**
	 * Intent extra key that callers set to true when opening this screen to add an address.
	 */
	public static final String EXTRA_ADD = "ADD";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Add main tabs
		mTabs = new ArrayList<Tab.Type>();
		mTabs.add(Tab.Type.ADDRESS_ZIPCODE);
		mTabs.add(Tab.Type.ADDRESS_STREET);
		showTabBar();

		// Set ViewPager
		mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);

		mTabsAdapter = new TabAdapter(this, mViewPager, mTabs);
		if (savedInstanceState != null) {
			// Restores the tab index stored under "tab", falling back to the first tab.
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the address picked under RequestCode.PREVIEW_ADDRESS, using the same "address"
		// key the caller reads.
		if (requestCode == RequestCode.PREVIEW_ADDRESS && resultCode == RESULT_OK) {
			Address address = (Address) data.getSerializableExtra("address");

			Intent returnIntent = new Intent();
			returnIntent.putExtra("address", address);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(this, "BuscaEndereco");
	}
}
