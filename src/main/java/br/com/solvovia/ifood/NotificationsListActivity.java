package br.com.solvovia.ifood;

import android.os.Bundle;

/**
 * Only inflates the activity_notifications_list layout, which holds NotificationsListFragment.
 */
public class NotificationsListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notifications_list);
	}
}
