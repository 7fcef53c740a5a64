/*
 * Holds a three-tab filter screen (order, cuisine, payment) whose current choices start from the
 * launch intent's "sort", "cuisines" and "payments" extras and are read and changed through the
 * getters and setters. applyFilter sends the current values back under the same keys with
 * RESULT_OK and finishes, so the caller gets back what it sent when nothing was changed.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;

import br.com.solvovia.ifood.ui.NonSwipeableViewPager;
import br.com.solvovia.ifood.ui.tab.Tab;
import br.com.solvovia.ifood.ui.tab.TabAdapter;

import java.util.ArrayList;

public class TabbedFilterActivity extends BaseTabbedActivity {
	/**
	 * Starts at 0, the same fallback getIntExtra uses in onCreate when "sort" is absent.
	 */
	private Integer sort = 0;
	/**
	 * Null when the launch intent lacks the matching extra; applyFilter then returns that null as
	 * it is.
	 */
	private ArrayList<String> cuisines;
	private ArrayList<String> payments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.title_filter);
        
		Intent intent = getIntent();
		sort =  intent.getIntExtra("sort", 0);
		cuisines = intent.getStringArrayListExtra("cuisines");
		payments = intent.getStringArrayListExtra("payments");
		
		mTabs = new ArrayList<Tab.Type>();
        mTabs.add(Tab.Type.ORDER);
        mTabs.add(Tab.Type.CUISINE);
        mTabs.add(Tab.Type.PAYMENT);
        showTabBar();

        mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
        mTabsAdapter = new TabAdapter(this, mViewPager, mTabs);

        getSupportActionBar().setTitle(R.string.title_filter);
	}
	
	public Integer getSort() {
		return sort;
	}
	
	public ArrayList<String> getCuisines() {
		return cuisines;
	}
	
	public ArrayList<String> getPayments() {
		return payments;
	}
	
	

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setCuisines(ArrayList<String> cuisines) {
		this.cuisines = cuisines;
	}

	public void setPayments(ArrayList<String> payments) {
		this.payments = payments;
	}
	
	/**
	 * The keys match those read in onCreate, so the result can be passed straight into a new
	 * launch.
	 */
	public void applyFilter(){
		Intent returnIntent = new Intent();
		returnIntent.putStringArrayListExtra("payments", payments);
		returnIntent.putStringArrayListExtra("cuisines", cuisines);
		returnIntent.putExtra("sort",sort);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
