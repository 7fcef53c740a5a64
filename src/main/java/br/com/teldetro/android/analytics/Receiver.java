/*
 * Handles the install-referrer broadcast. It initializes the tracker with the broadcast context,
 * which is not an Activity, so its _open event carries no activity. It then queues an _install
 * event with the referrer.
 */
package br.com.teldetro.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the INSTALL_REFERRER intent.
 */
public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Tracker tracker = Tracker.getInstance();
        tracker.init(context);
        tracker.trackInstall(intent);
    }
}
