package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small replacement for the pull-to-refresh library's PullToRefreshAttacher. A touch drag down on a
 * refreshable view that is scrolled to its top, longer than a quarter of the view's height (at least
 * the touch slop), starts a refresh: an indeterminate bar shows at the top of the activity's content
 * and the view's listener gets onRefreshStarted. setRefreshComplete ends it.
 */
public class PullToRefreshAttacher implements View.OnTouchListener {

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private final Activity activity;
	private final Map<View, OnRefreshListener> refreshableViews = new WeakHashMap<View, OnRefreshListener>();
	private final int touchSlop;
	private float pullStartY = -1; // -1: no pull under way
	private boolean refreshing;
	private ProgressBar header;

	protected PullToRefreshAttacher(Activity activity) {
		this.activity = activity;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	public void addRefreshableView(View view, OnRefreshListener listener) {
		refreshableViews.put(view, listener);
		view.setOnTouchListener(this);
	}

	public void removeRefreshableView(View view) {
		if (refreshableViews.remove(view) != null) {
			view.setOnTouchListener(null);
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshComplete() {
		refreshing = false;
		if (header != null) {
			header.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pullStartY = isScrolledToTop(view) ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullStartY < 0 && isScrolledToTop(view)) {
				pullStartY = event.getY();
			}
			if (pullStartY >= 0 && !refreshing
					&& event.getY() - pullStartY > Math.max(touchSlop, view.getHeight() / 4)) {
				pullStartY = -1;
				startRefresh(view);
			}
			break;
		default:
			pullStartY = -1;
		}
		// The view still gets every touch, so its own scrolling and clicks go on.
		return false;
	}

	private boolean isScrolledToTop(View view) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return view.getScrollY() <= 0;
	}

	private void startRefresh(View view) {
		OnRefreshListener listener = refreshableViews.get(view);
		if (listener == null) {
			return;
		}
		refreshing = true;
		showHeader();
		listener.onRefreshStarted(view);
	}

	private void showHeader() {
		if (header == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content == null) {
				return;
			}
			header = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
			header.setIndeterminate(true);
			content.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		header.setVisibility(View.VISIBLE);
	}
}
