/*
 * Hosts a stack of child fragments inside one page, in the R.id.root container of its own layout.
 * The root fragment is set with setRootFragment before the view is built. onCreateView starts it
 * without a back-stack entry, and startFragment pushes later pages so popFragment and
 * popFragmentUntil can walk back. After each change the fragment now in the container gets this
 * page's adapter again and is refreshed. Options-menu calls are passed on to that fragment.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvovia.ifood.ui.tab.FragmentInfo;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class NavigationFragment extends BaseFragment {

	/**
	 * Holds the root fragment's class and arguments; setRootFragment replaces the array, so it has
	 * a single entry under key 0.
	 */
	private SparseArray<FragmentInfo> mFrags = new SparseArray<FragmentInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ActionBarSherlock hands the options menu only to the activity's own fragments, so this
		// page passes it on to the fragment it shows.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		BaseFragment fragment = getFragment();
		if (fragment != null && fragment.hasOptionsMenu()) {
			fragment.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BaseFragment fragment = getFragment();
		// Returns false when there is no child fragment or it has no options menu.
		return fragment != null && fragment.hasOptionsMenu() && fragment.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View layout = inflater.inflate(R.layout.base_navigation, container, false);

		// Only a new page starts the root itself, and it goes in without a back-stack entry so a
		// pop cannot remove it; after recreation the child manager has restored the shown
		// fragment, which needs the adapter set again.
		if (savedInstanceState == null) {
			FragmentInfo info = mFrags.get(mFrags.size() - 1);
			startFragment(info.clss, info.args, false);
		} else {
			BaseFragment baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.root);
			baseFragment.setAdapter(mAdapter);
		}

		return layout;
	}

	public void startFragment(final Class<?> clss, final Bundle args) {
		startFragment(clss, args, true);
	}

	public void startFragment(final Class<?> clss, final Bundle args, final boolean addToBackStack) {
		BaseFragment fragment = (BaseFragment) Fragment.instantiate(getActivity(), clss.getName(), args);
		fragment.setAdapter(mAdapter);

		// The new page records the action bar's currently selected navigation index.
		fragment.tabIndex = getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex();

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		if (addToBackStack) {
			transaction.addToBackStack(clss.getName());
		}

		transaction.replace(R.id.root, fragment, clss.getName());

		try {
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Running the commit now makes the new fragment findable in R.id.root for the refresh
		// below.
		getChildFragmentManager().executePendingTransactions();

		refresh();

	}

	@Override
	public boolean popFragment() {
		// popBackStackImmediate applies the pop before the lookup, so the fragment found is the
		// one now shown.
		boolean popped = getChildFragmentManager().popBackStackImmediate();
		BaseFragment baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.root);
		baseFragment.setAdapter(mAdapter);
		baseFragment.refresh();
		return popped;
	}

	@Override
	public boolean popFragmentUntil(final Class<? extends BaseFragment> frag) {
		boolean popped = false;
		BaseFragment baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.root);
		// Pops until the shown fragment's class name matches; the result is that of the last pop,
		// or false when that fragment is already shown.
		while (!baseFragment.getClass().getName().equals(frag.getName())) {
			popped = getChildFragmentManager().popBackStackImmediate();
			baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.root);
			baseFragment.setAdapter(mAdapter);
			baseFragment.refresh();
		}
		return popped;
	}

	@Override
	public void popToRootFragment() {
		// keyAt(0) gives the key of the root entry.
		FragmentInfo info = mFrags.get(mFrags.keyAt(0));
		popFragmentUntil((Class) info.clss);
	}

	/**
	 * Defines the root fragment for this navigation.
	 * 
	 * @param clss
	 *            Root fragment class
	 * @param args
	 *            Arguments for the root fragment
	 */
	public void setRootFragment(final Class<?> clss, final Bundle args) {
		mFrags = new SparseArray<FragmentInfo>();
		FragmentInfo info = new FragmentInfo(clss, args);
		mFrags.put(mFrags.size(), info);
	}

	@Override
	public void refresh() {
		BaseFragment baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.root);
		// Only a child that is present and visible is refreshed.
		if (baseFragment != null && baseFragment.isVisible()) {
			baseFragment.refresh();
		}
	}

	public BaseFragment getFragment() {
		return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.root);
	}
}
