package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.app.Activity;

/**
 * Small replacement for the pull-to-refresh library's ActionBarSherlock extra: the library's
 * attacher (see there) for an ActionBarSherlock activity, whose content already sits below the
 * action bar, so the refresh bar shows right under it.
 */
public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

	protected PullToRefreshAttacher(Activity activity) {
		super(activity);
	}

	public static PullToRefreshAttacher get(Activity activity) {
		return new PullToRefreshAttacher(activity);
	}
}
