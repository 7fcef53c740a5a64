/*
 * Base for tabbed screens. It sets the tabbed layout after the base setup, saves the selected tab
 * index under "tab", and lets subclasses switch the action bar between tab and standard
 * navigation. The up button toggles the drawer if there is one; otherwise it pops a fragment from
 * mTabsAdapter and finishes only when nothing was popped.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;

import br.com.solvovia.ifood.ui.NonSwipeableViewPager;
import br.com.solvovia.ifood.ui.tab.Tab;
import br.com.solvovia.ifood.ui.tab.TabAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public class BaseTabbedActivity extends BaseActivity {

	NonSwipeableViewPager mViewPager;
	TabAdapter mTabsAdapter;
	List<Tab.Type> mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tabbed);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
	}

	public void showTabBar() {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	public void hideTabBar() {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBar Icone
		switch (item.getItemId()) {
			case android.R.id.home:
				if (mDrawer != null) {
					mDrawer.toggleMenu();
				} else {
					if (!finishFragment()) {
						finish();
					}
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public boolean finishFragment() {
		// mTabsAdapter is never assigned here, so a subclass must set it before up is pressed
		// without a drawer.
		return mTabsAdapter.popFragment();
	}

}
