/*
 * A singleton entry point that records events into a database-backed queue, which a background
 * flusher sends about once a minute. The first init sets up the queue, a one-thread scheduler
 * running Flusher, the credentials and Net, and asks FacebookWrapper for the user identity. It
 * then queues the _info and _init events, and every init call queues an _open event. track builds
 * an Event from the credentials and adds it to the queue. Errors are logged rather than thrown to
 * callers.
 */
package br.com.teldetro.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import br.com.teldetro.android.analytics.models.ApplicationInfo;
import br.com.teldetro.android.analytics.models.Credentials;
import br.com.teldetro.android.analytics.models.DeviceInfo;
import br.com.teldetro.android.analytics.models.Event;
import br.com.teldetro.android.analytics.models.LocationInfo;
import br.com.teldetro.android.analytics.queue.DatabaseQueue;
import br.com.teldetro.android.analytics.queue.Queue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class Tracker {
    private static final Tracker ourInstance = new Tracker();

    /**
     * Set only after every setup step succeeds; if one throws, such as on a missing collector
     * resource, the next init repeats them all.
     */
    private boolean initialized;
    private Credentials credentials;
    private ScheduledThreadPoolExecutor scheduler;

    private Queue queue;
    private Context applicationContext;

    public static Tracker getInstance() {
        return ourInstance;
    }

    private Tracker() {
        initialized = false;
    }

    public void init(Context applicationContext) {
        try {
            if (!initialized) {
                // Stored first because FacebookWrapper and Net read it through
                // getApplicationContext.
                this.applicationContext = applicationContext.getApplicationContext();
                // The queue must exist before initScheduler, since Flusher keeps the reference
                // passed to it.
                initQueue();
                initScheduler();
                // Credentials must be set before the events below, because track refuses calls
                // while credentials is null.
                initCredentials();
                FacebookWrapper.trackIdentity();
                trackInfo();
                trackInit();
                initialized = true;
            }

            // Uses the parameter rather than the stored application context, so an Activity caller
            // gets its name and URI recorded.
            trackOpen(applicationContext);
        } catch(Throwable e) {
            Log.e(Tracker.class.getSimpleName(), "Tracker Error", e);
        }
    }

    private void initCredentials() {
        credentials = new Credentials(applicationContext);
        Net.getInstance().init(applicationContext);
    }

    /**
     * A repeat call shuts the old executor down, so only the new executor's Flusher keeps running
     * periodically.
     */
    private void initScheduler() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.scheduleWithFixedDelay(new Flusher(queue), Settings.FLUSH_INITIAL_DELAY, Settings.FLUSH_DELAY, Settings.FLUSH_DELAY_UNIT);
        scheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(true);
    }

    private void initQueue() {
        queue = new DatabaseQueue(applicationContext);
    }

    public void track(String tag) {
        track(tag, new HashMap<String, Object>());
    }

    /**
     * The TrackerError is thrown only so the catch logs it; callers never see it, and failures in
     * queue.add are logged the same way.
     */
    public void track(String tag, Map customData) {
        try {
            if (credentials == null) {
                throw new TrackerError("You must call tracker.init() before using tracker.track()");
            }

            Event event = new Event(credentials, tag, customData);
            queue.add(event);
        } catch (Throwable e) {
            Log.e(Tracker.class.getSimpleName(), "Tracker Error", e);
        }
    }

    /**
     * Sends four separate _info events, each with one top-level key: facebook_sdk, device,
     * application and location.
     */
    private void trackInfo() {
        Map<String, Object> facebookData = new HashMap<String, Object>();
        facebookData.put("facebook_sdk", FacebookWrapper.getStatus());
        track("_info", facebookData);

        Map<String, Object> deviceData = new HashMap<String, Object>();
        deviceData.put("device", new DeviceInfo());
        track("_info", deviceData);

        Map<String, Object> applicationData = new HashMap<String, Object>();
        applicationData.put("application", new ApplicationInfo());
        track("_info", applicationData);

        Map<String, Object> locationData = new HashMap<String, Object>();
        locationData.put("location", new LocationInfo());
        track("_info", locationData);
    }

    private void trackInit() {
        track("_init");
    }

    private void trackOpen(Context context) {
        Map<String, Object> data = new HashMap<String, Object>();

        // Non-Activity contexts, such as the one from Receiver, give an _open event with empty
        // data.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            data.put("activity", activity.getLocalClassName());

            Uri uri = activity.getIntent().getData();
            if (uri != null) {
                data.put("uri", uri.toString());
            }
        }

        track("_open", data);
    }

    /**
     * A missing extras bundle throws NullPointerException, which is logged here; a missing
     * referrer is stored as null.
     */
    public void trackInstall(Intent intent) {
        try {
            String referrer = intent.getExtras().getString(Settings.INSTALL_REFERRER);

            Map<String, String> data = new HashMap<String, String>();
            data.put("google_play_referrer", referrer);
            track("_install", data);
        } catch (Throwable e) {
            Log.e(Tracker.class.getSimpleName(), "Tracker Error", e);
        }
    }

    /**
     * FacebookWrapper calls this with the FACEBOOK_APP_USER_ID type.
     */
    public void identify(String identityType, String identity) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("user_id_type", identityType);
        data.put("user_id", identity);
        track("_identify", data);
    }

    /**
     * Null until the first init.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
