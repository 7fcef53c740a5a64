/*
 * Keeps action bar tabs and a ViewPager in step, each page being a NavigationFragment whose stack
 * of content fragments starts from the tab's root fragment class. Each tab's FragmentInfo is
 * stored both under its position in mTabsInfo and as the tab's tag. onTabSelected matches that tag
 * to move the pager, while onPageSelected moves the tab the other way. Pages that exist are
 * tracked in mTabsFragments, so startFragment, the pop methods and getContentFragment act on the
 * selected tab's page, and updated lets the next getItemPosition report POSITION_NONE after a
 * fragment is started.
 */
package br.com.solvovia.ifood.ui.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import br.com.solvovia.ifood.BaseActivity;
import br.com.solvovia.ifood.BaseFragment;
import br.com.solvovia.ifood.NavigationFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.List;

/**
 * Adaptador responsável por vincular abas com suas respectivas views através da interface {@link FragmentStatePagerAdapter}.
 */
public class TabAdapter extends FragmentStatePagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final ActionBar mActionBar;
    private final ViewPager mViewPager;

    /**
     * Keys run from 0 in the order tabs were added, so size() is both the page count and the next
     * free key.
     */
    private SparseArray<FragmentInfo> mTabsInfo = new SparseArray<FragmentInfo>();
    /**
     * Holds only pages that currently exist; destroyItem removes entries, so a lookup can return
     * null.
     */
    private SparseArray<NavigationFragment> mTabsFragments = new SparseArray<NavigationFragment>();

    /**
     * Set by startFragment and cleared by the first getItemPosition call that follows.
     */
    boolean updated = false;
    /**
     * True after a tab is unselected until the next select or reselect; onTabReselected pops to
     * root only while it is false.
     */
    boolean hasUnselectedTab = false;

    public TabAdapter(SherlockFragmentActivity activity, ViewPager pager, List<Tab.Type> tabs) {
        super(activity.getSupportFragmentManager());

        mContext = activity;
        mActionBar = activity.getSupportActionBar();

        mViewPager = pager;
        // The adapter is both the pager's adapter and its page listener, which is how swipes reach
        // onPageSelected.
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);

        for (Tab.Type type: tabs) {
            this.addTab(type);
        }
    }

    public void addTab(Tab.Type type) {
        // The activity given to the constructor must be a BaseActivity, as this cast relies on it.
        addTab(type, type.createTab((BaseActivity)mContext), type.getFragmentClass(), null);
    }

    /**
     * Método utilizado para adicionar uma nova aba.
     *
     * @param tab Informações da aba.
     * @param clss Fragmento utilizado na aba.
     * @param args Argumentos passados ao fragmento.
     */
    private void addTab(Tab.Type type, ActionBar.Tab tab, Class<?> clss, Bundle args) {
        FragmentInfo info = new FragmentInfo(clss, args);
        // onTabSelected finds the page by comparing this tag by identity with the entries of
        // mTabsInfo.
        tab.setTag(info);
        tab.setTabListener(this);

        // Armazena as informações da view.
        mTabsInfo.put(mTabsInfo.size(), info);
        // The info is stored before the tab joins the bar, so a selection event for the new tab
        // can already find its tag in mTabsInfo.
        mActionBar.addTab(tab);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabsInfo.size();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentInfo info = mTabsInfo.get(position);
        // Every page is a NavigationFragment given the tab's args; the tab's own fragment class
        // only becomes its root fragment.
        NavigationFragment fragment = (NavigationFragment) Fragment.instantiate(mContext,
                NavigationFragment.class.getName(), info.args);
        fragment.setRootFragment(info.clss, info.args);
        fragment.setAdapter(this);
        mTabsFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page restored from saved state comes back here without getItem, so it is kept and
        // set up here too.
        NavigationFragment fragment = (NavigationFragment) super.instantiateItem(container, position);
        // Identity check: a page just made by getItem is already recorded and skips this setup.
        if (mTabsFragments.get(position) != fragment) {
            fragment.setRootFragment(mTabsInfo.get(position).clss, mTabsInfo.get(position).args);
            fragment.setAdapter(this);
            if (fragment.getFragment() != null) {
                fragment.getFragment().setAdapter(this);
            }
            mTabsFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE once after startFragment, so the pager drops and recreates that
        // page; later calls return POSITION_UNCHANGED until the flag is set again.
        if (updated) {
            updated = false;
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // After removal, the methods that look up this position find null.
        mTabsFragments.remove(position);
    }

    public void startFragment(BaseFragment replacedFragment, Class<? extends BaseFragment> clss, Bundle args) {
        updated = true;

        // Acts on the selected tab's page, which instantiateItem keeps.
        int index = mActionBar.getSelectedNavigationIndex();
        NavigationFragment fragment = mTabsFragments.get(index);

        fragment.startFragment(clss, args);
        fragment.refresh();
    }

    public boolean popFragment() {
        int index = mActionBar.getSelectedNavigationIndex();
        NavigationFragment fragment = mTabsFragments.get(index);

        // Returns false when the selected tab has no live page, otherwise the page's own answer.
        return  (fragment == null ? false : fragment.popFragment() );
    }

    public boolean popFragmentUntil(Class<? extends BaseFragment> fragment) {
        int index = mActionBar.getSelectedNavigationIndex();
        NavigationFragment navigationFragment = mTabsFragments.get(index);
        // Like startFragment, this acts on the page that instantiateItem keeps.
        return navigationFragment.popFragmentUntil(fragment);
    }

    public void popToRootFragment() {
        int index = mActionBar.getSelectedNavigationIndex();
        NavigationFragment navigationFragment = mTabsFragments.get(index);
        if (navigationFragment != null) {
            // Does nothing when the selected tab has no live page, and getContentFragment likewise
            // returns null then.
            navigationFragment.popToRootFragment();
        }
    }

    public BaseFragment getContentFragment() {
        int index = mActionBar.getSelectedNavigationIndex();
        NavigationFragment navigationFragment = mTabsFragments.get(index);
        return (navigationFragment != null ? navigationFragment.getFragment() : null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the action bar on the page the user swiped to, then refreshes that page if it
        // exists.
        mActionBar.setSelectedNavigationItem(position);

        NavigationFragment navigationFragment = mTabsFragments.get(position);
        if (navigationFragment != null) {
            navigationFragment.refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling settles, the selected tab's page is refreshed once more if it exists.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int position = mActionBar.getSelectedNavigationIndex();
            NavigationFragment navigationFragment = mTabsFragments.get(position);
            if (navigationFragment != null) {
                navigationFragment.refresh();
            }
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Object tag = tab.getTag();

        // Linear search by identity: the tab added third carries mTabsInfo.get(2) as its tag, so
        // the pager moves to item 2; an unknown tag leaves the pager where it is.
        for (int i = 0; i < mTabsInfo.size(); i++) {
            if (mTabsInfo.get(i) == tag) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }

        hasUnselectedTab = false;
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        hasUnselectedTab = true;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Pops to the root only for a plain reselect, one with no unselect since the last select;
        // the flag is cleared afterwards either way.
        if (!hasUnselectedTab) {
            int position = mActionBar.getSelectedNavigationIndex();
            NavigationFragment navigationFragment = mTabsFragments.get(position);
            if (navigationFragment != null) {
                navigationFragment.popToRootFragment();
            }
        }
        hasUnselectedTab = false;
    }

}
