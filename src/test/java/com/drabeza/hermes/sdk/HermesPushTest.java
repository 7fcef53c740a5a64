/*
 * Drives a push through the whole notification path under Robolectric. A GCM-style broadcast leads
 * to HermesSDKGCMIntentService being started. The service posts one notification and reports
 * receipt through PushController. The notification's tap is a broadcast to NotificationReceiver,
 * which reports the open and starts an activity chosen by the "t" extra. showNotification and tap
 * hold the assertions shared by both halves, so each test checks only the intent that was started.
 * PushController's reports live in a static list that is cleared before each test and polled,
 * because they arrive on another thread.
 */
package com.drabeza.hermes.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.impl.controller.PushController;
import com.drabeza.hermes.sdk.receivers.NotificationReceiver;
import com.drabeza.hermes.sdk.services.HermesSDKGCMIntentService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 23: a Hermes push shows a notification with its title and text; tapping it (the broadcast to
 * NotificationReceiver) reports the open and, by "t", opens the push's action (1), HermesWebView
 * with its URL (2) or the app (anything else). A plain Application keeps the app's start-up out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HermesPushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void clearReports() {
		// Every test uses the id push-7, so without clearing, awaitReport could match a report
		// left by an earlier test.
		PushController.getReports().clear();
	}

	@Test
	public void actionPushOpensTheAction() throws Exception {
		Intent push = push("1", "br.com.solvovia.ifood.PROMO");
		// The DATA_JSON_KEY extra must reach the started action intent unchanged.
		push.putExtra(NotificationReceiver.DATA_JSON_KEY, "{\"promoId\":3}");
		Intent started = tap(showNotification(push));

		assertEquals("br.com.solvovia.ifood.PROMO", started.getAction());
		assertEquals("{\"promoId\":3}", started.getStringExtra(NotificationReceiver.DATA_JSON_KEY));
	}

	@Test
	public void webPushOpensHermesWebViewWithTheUrl() throws Exception {
		// With t = 2 the URL extra is the page to load.
		Intent started = tap(showNotification(push("2", "http://localhost/promo.html")));

		assertEquals(HermesWebView.class.getName(), started.getComponent().getClassName());
		assertEquals("http://localhost/promo.html", started.getStringExtra(NotificationReceiver.URL_KEY));
		// setup runs onCreate, whose WebView is the first child of the content frame, and the
		// shadow records the URL that WebView was asked to load.
		HermesWebView screen = Robolectric.buildActivity(HermesWebView.class, started).setup().get();
		WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost/promo.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void otherPushOpensTheApp() throws Exception {
		Intent started = tap(showNotification(push("0", null)));

		assertEquals("com.drabeza.hermes.sdk.intent.MAIN", started.getAction());
		// Resolving through the package manager proves that an activity in this package declares
		// the MAIN action.
		ResolveInfo main = app.getPackageManager().resolveActivity(started, 0);
		assertNotNull("no activity of the app takes com.drabeza.hermes.sdk.intent.MAIN", main);
		assertEquals(app.getPackageName(), main.activityInfo.packageName);
	}

	@Test
	public void notificationTapGoesToThisAppOnly() throws Exception {
		Intent tap = showNotification(push("0", null));

		// Limiting the tap broadcast to this package keeps other apps' receivers from taking it.
		assertEquals(app.getPackageName(), tap.getPackage());
	}

	@Test
	public void actionPushWithoutAnActivityOpensThisApp() throws Exception {
		// With activity checking on, an action that no activity takes cannot start, and the
		// expected result is the same MAIN intent as in the fallback case.
		shadowOf(app).checkActivities(true);
		Intent started = tap(showNotification(push("1", "br.com.solvovia.ifood.NO_SUCH_SCREEN")));

		assertEquals("com.drabeza.hermes.sdk.intent.MAIN", started.getAction());
		assertEquals(app.getPackageName(), started.getPackage());
	}

	private Intent push(String t, String url) {
		// The action and extras are shaped like a GCM delivery.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra(NotificationReceiver.ID_KEY, "push-7");
		// t selects what a tap opens.
		push.putExtra(HermesSDKGCMIntentService.INTENT_T_PARAMETER, t);
		if (url != null) {
			push.putExtra(NotificationReceiver.URL_KEY, url);
		}
		// These texts arrive URL-encoded, and showNotification expects them decoded, with '+'
		// becoming a space.
		push.putExtra("alert", "Pizza+em+dobro");
		push.putExtra("message", "S%C3%B3+hoje");
		push.putExtra("ticker", "Promo%C3%A7%C3%A3o");
		return push;
	}

	/**
	 * Broadcasts the push as GCM does, runs the service that its receiver started and returns the
	 * broadcast that its notification sends on a tap.
	 */
	private Intent showNotification(Intent push) throws Exception {
		// The category is set to the app's package, as GCM delivers it.
		app.sendBroadcast(push.addCategory(app.getPackageName()));
		// Idling the main looper delivers the broadcast, and its receiver then starts services.
		shadowOf(Looper.getMainLooper()).idle();
		// Index 1 is the second service started, and the next assertion fails unless it is the
		// intent service.
		Intent started = shadowOf(app).getAllStartedServices().get(1);
		assertEquals(HermesSDKGCMIntentService.class.getName(), started.getComponent().getClassName());
		// onHandleIntent is called directly on the test thread, so the notification exists when
		// the lines below look for it.
		Robolectric.buildService(HermesSDKGCMIntentService.class, started).create().get().onHandleIntent(started);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		// Exactly one notification must be posted per push.
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals("Pizza em dobro", shadowOf(notification).getContentTitle().toString());
		assertEquals("Só hoje", shadowOf(notification).getContentText().toString());
		// Receipt is reported before any tap happens.
		awaitReport(app.getPackageName() + " received ANDROID_PUSH_RECEIVED_EVENT");

		// The content intent must be a broadcast, not an activity start, and exactly one receiver,
		// NotificationReceiver, must match it.
		assertTrue(shadowOf(notification.contentIntent).isBroadcastIntent());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(tap, 0);
		assertEquals("NotificationReceiver must take " + tap.getAction(), 1, receivers.size());
		assertEquals(NotificationReceiver.class.getName(), receivers.get(0).activityInfo.name);
		return tap;
	}

	/** Delivers the tap to NotificationReceiver and returns the activity intent it started. */
	private Intent tap(Intent tap) throws Exception {
		// onReceive is called directly instead of broadcasting, so no looper idling is needed.
		new NotificationReceiver().onReceive(app, tap);
		// The open report carries the id from the push's ID_KEY extra.
		awaitReport(app.getPackageName() + " open push-7");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return started;
	}

	/** PushController is called on a thread of its own. */
	private static void awaitReport(String report) throws InterruptedException {
		// Polls up to 100 times with 20 ms sleeps, about two seconds at most, before the assertion
		// names the missing report.
		for (int i = 0; i < 100 && !PushController.getReports().contains(report); i++) {
			Thread.sleep(20);
		}
		assertTrue(report, PushController.getReports().contains(report));
	}
}
