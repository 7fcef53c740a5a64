/*
 * Exercises the app's notification features under Robolectric against a stub push service reached
 * through WithStubServer. Each test runs with a fresh "gcm.registration.id" system property, which
 * the application registers as its device token, so every test starts from a new subscriber on the
 * server. Tests either build activities and click through the notification list, topics dialog and
 * web page, or send GCM-shaped broadcasts that start GCMIntentService and then read back the
 * posted notification and its content intent. Server-side state is read back through Puxxa's
 * asynchronous getNotifications and getTopics, whose callbacks are polled with Screens.waitFor.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.solvovia.ifood.utils.SecurityUtils;
import br.com.solvovia.puxxa.NotificationCallback;
import br.com.solvovia.puxxa.Puxxa;
import br.com.solvovia.puxxa.TopicCallback;
import br.com.solvovia.puxxa.model.Notification;
import br.com.solvovia.puxxa.model.Topic;

import com.drabeza.hermes.sdk.services.HermesSDKGCMIntentService;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.account.Location;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WithStubServer;

/**
 * Jobs 18 and 19 against the stub push service: the subscriber's notifications (list, badge,
 * topics) and push messages, broadcast as GCM sends them, through GCMIntentService. The application
 * registers at start (Puxxa.registrar) with the registration id that the GCM stand-in hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends WithStubServer {


	@BeforeClass
	public static void firstDevice() {
		newDevice();
	}

	/** Each test's application registers another device, a new subscriber with the seed notifications. */
	@After
	public void newDeviceForTheNextTest() {
		newDevice();
	}

	/**
	 * Cleared so that test classes run later in the same JVM do not pick up a leftover
	 * registration id.
	 */
	@AfterClass
	public static void noMoreRegistrationId() {
		System.clearProperty("gcm.registration.id");
	}

	/**
	 * A random UUID suffix makes each call produce a distinct id, and with it a distinct
	 * subscriber on the stub server.
	 */
	private static void newDevice() {
		System.setProperty("gcm.registration.id", "reg-" + UUID.randomUUID());
	}

	@Test
	public void notificationsListOpensTheRestaurantOfANotification() throws Exception {
		// The badge fills in asynchronously, so the test waits for it to become visible before
		// reading the unread count of 3.
		final TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class, tabbedIntent()).setup().get();
		final TextView badge = (TextView) tabbed.findViewById(R.id.actionbar_notifcation_textview);
		Screens.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());

		shadowOf(tabbed).clickMenuItem(R.id.action_notifications);
		// The intent is captured for result so that the list's result code can later be delivered
		// back to the tabbed activity.
		ShadowActivity.IntentForResult opened = shadowOf(tabbed).getNextStartedActivityForResult();
		// This notification exists only in the app's in-memory list and not on the server, which
		// makes the list show 4 rows instead of 3; its userDefinedParam is itself a JSON string,
		// hence the double escaping.
		tabbed.getAplicacao().getNotifications().add(new Gson().fromJson(
				"{\"id\":99,\"message\":\"Promo\",\"userDefinedParam\":\"{\\\"action\\\":\\\"promo\\\",\\\"value\\\":\\\"1,103\\\"}\"}", Notification.class));
		NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class, opened.intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.notifications_list);
		assertEquals(4, rows.getCount());
		assertEquals("Novo restaurante na sua região!", ((Notification) rows.getItemAtPosition(1)).getMessage());
		// a promo tapped and cancelled first leaves no promo behind for the restaurant chosen next
		clickRow(rows, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		clickRow(rows, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Novo restaurante na sua região!", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		// Pressing ok finishes the list, and the null promo id shows that the earlier cancelled
		// promo left nothing set.
		assertTrue(list.isFinishing());
		assertNull(tabbed.getAplicacao().getPromoId());

		// Delivers the list's result as if it had returned, which makes the tabbed activity open
		// restaurant 1's menu in a CategoryListFragment.
		shadowOf(tabbed).receiveResult(opened.intent, shadowOf(list).getResultCode(), null);
		Screens.waitFor(() -> tabbed.mTabsAdapter.getContentFragment() instanceof CategoryListFragment);
		assertEquals(1L, tabbed.getAplicacao().getOrder().getRestaurantOrder().get(0).getRestaurant().getRestaurantId().longValue());
		// Row 1 is the one that was opened, so the server must now mark it read.
		assertTrue(notifications().get(1).getRead());
	}

	@Test
	public void pushMessageOpensTheOrderStatusAndTracksTheOpen() throws Exception {
		Aplicacao app = registered();
		// Shows that registration at startup used the id from the system property as the device
		// token.
		assertEquals(System.getProperty("gcm.registration.id"), Puxxa.getString(app, "DEVICE_TOKEN"));
		// the customer who placed the order is logged in (what LoginActivity keeps)
		app.getSharedPreferences(app.getCompanyGroup(), Context.MODE_PRIVATE).edit()
				.putString("LoggedUserEmail", "cliente@exemplo.com.br").putString("LoggedUserPassword", SecurityUtils.encryptText(Constants.USER_PASSWORD_KEY, "senha123")).commit();
		// The push uses the id of a real server notification, so opening it can be recorded as
		// read on the server.
		Notification sent = notifications().get(0);

		android.app.Notification shown = push(sent.getId().toString(), "Seu pedido saiu para entrega", "{\"action\":\"status\"}");
		assertEquals("Seu pedido saiu para entrega", shadowOf(shown).getContentText().toString());
		// Sending the PendingIntent under Robolectric records the started activity on the
		// application instead of launching it.
		shown.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(StatusOrderActivity.class.getName(), tap.getComponent().getClassName());

		Robolectric.buildActivity(StatusOrderActivity.class, tap).setup();
		// the open is reported before the list is asked for (AsyncTasks run one at a time)
		assertTrue(notifications().get(0).getRead());

		// a new registration id from GCM reaches GCMIntentService, which subscribes it
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-new"), GCMIntentService.class.getName());
		Screens.waitFor(() -> "reg-new".equals(Puxxa.getString(app, "DEVICE_TOKEN")));
	}

	/**
	 * Topic 0 is toggled twice through the dialog, and each time the local list and then the
	 * server are checked; topic 1 must stay subscribed throughout.
	 */
	@Test
	public void topicsDialogUnsubscribesAndSubscribesAgain() throws Exception {
		TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class, tabbedIntent()).setup().get();
		final Aplicacao app = tabbed.getAplicacao();
		// The three topics have to be loaded before the list activity is built; otherwise the
		// dialog would open without items.
		Screens.waitFor(() -> app.getNotificationsTopics().size() == 3);
		NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_notifications_topics);
		// The topics dialog appears asynchronously, so the test waits until the latest dialog is
		// an AlertDialog.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Promoções", items.getItemAtPosition(0));
		assertTrue(items.isItemChecked(0));

		// Clicking a checked item unchecks it and sends an unsubscribe; the local flag changes
		// first, so the test waits on it before asking the server.
		clickRow(items, 0);
		assertFalse(items.isItemChecked(0));
		Screens.waitFor(() -> !app.getNotificationsTopics().get(0).getSubscribed());
		assertFalse(topics().get(0).getSubscribed());
		assertTrue(topics().get(1).getSubscribed());

		clickRow(items, 0);
		Screens.waitFor(() -> app.getNotificationsTopics().get(0).getSubscribed());
		assertTrue(topics().get(0).getSubscribed());
	}

	@Test
	public void listRowsWithoutActionOrWithAWebPage() throws Exception {
		final Aplicacao app = Robolectric.buildActivity(TabbedActivity.class, tabbedIntent()).setup().get().getAplicacao();
		Screens.waitFor(() -> app.getNotifications().size() == 3);
		NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.notifications_list);

		// no action: the row only turns read
		Dialog before = ShadowDialog.getLatestDialog();
		clickRow(rows, 0);
		// The same latest dialog as before the click proves that the no-action row opened no
		// dialog.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(list).getNextStartedActivity());
		// getView with a null convertView builds a fresh row from the current model: the clicked
		// row 0 has its indicator GONE, while row 2, not yet clicked, still shows it.
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.notification_read).getVisibility());
		assertEquals(View.VISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.notification_read).getVisibility());

		// a web page opens in PushWebViewActivity, whose button closes it
		clickRow(rows, 2);
		Intent page = shadowOf(list).getNextStartedActivity();
		PushWebViewActivity web = Robolectric.buildActivity(PushWebViewActivity.class, page).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview);
		assertEquals("http://www.example.com/cardapio-inverno.html", shadowOf(webView).getLastLoadedUrl());
		web.findViewById(R.id.btn_close).performClick();
		assertTrue(web.isFinishing());

		List<Notification> onServer = notifications();
		// Rows 0 and 2 were clicked and row 1 was not, so only row 1 stays unread on the server.
		assertTrue(onServer.get(0).getRead() && !onServer.get(1).getRead() && onServer.get(2).getRead());
	}

	@Test
	public void pushesWithoutActionMalformedOrOtherActions() throws Exception {
		// no action, a malformed one, or a url without value: Main
		for (String param : new String[] { null, "{\"action\":", "{\"action\":\"url\"}" }) {
			Intent tap = tapOf(push("7", "Bem-vindo", param));
			assertEquals(Main.class.getName(), tap.getComponent().getClassName());
			assertEquals("7", tap.getStringExtra("NOTIFICATION_ID"));
			assertEquals("Bem-vindo", tap.getStringExtra("NOTIFICATION_MESSAGE"));
			assertNull(tap.getStringExtra("value"));
		}
		// a restaurant: Main with the action and its value
		Intent restaurant = tapOf(push("8", "Novo restaurante", "{\"action\":\"restaurant\",\"value\":\"1\"}"));
		assertEquals(Main.class.getName(), restaurant.getComponent().getClassName());
		assertEquals("restaurant", restaurant.getStringExtra("action"));
		assertEquals("1", restaurant.getStringExtra("value"));
		// tapped, then an address chosen in Main: the restaurant tab opens that restaurant's menu
		TabbedActivity tabbed = StartTest.tabbedFor(restaurant, "Avenida Paulista", "1000");
		Screens.waitFor(() -> tabbed.mTabsAdapter.getContentFragment() instanceof CategoryListFragment);
		assertEquals(1L, tabbed.getAplicacao().getOrder().getRestaurantOrder().get(0).getRestaurant().getRestaurantId().longValue());
		// a web page: PushWebViewActivity shows it
		Intent page = tapOf(push("9", "Cardápio", "{\"action\":\"url\",\"value\":\"http://www.example.com/c.html\"}"));
		PushWebViewActivity web = Robolectric.buildActivity(PushWebViewActivity.class, page).setup().get();
		assertEquals("http://www.example.com/c.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// a badge count replaces the message
		Intent badge = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Oferta").putExtra("badge", "3");
		android.app.Notification counted = post(badge);
		assertEquals("3 notificações não lidas", shadowOf(counted).getContentText().toString());
	}

	private static Intent tapOf(android.app.Notification notification) {
		// getSavedIntent returns the wrapped intent without sending it, so no activity is started.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static Aplicacao registered() throws Exception {
		final Aplicacao app = (Aplicacao) RuntimeEnvironment.getApplication();
		// Registration runs asynchronously at application start; a non-null subscriber means it
		// has completed.
		Screens.waitFor(() -> Puxxa.getSubscriber(app) != null);
		return app;
	}

	private static Intent tabbedIntent() throws Exception {
		Location location = new Location();
		location.setLocationId(1L);
		location.setZipCode(1310100L);
		location.setAddress("Avenida Paulista");
		location.setRequireCompl(false);
		Address address = new Address();
		address.setLocation(location);
		address.setStreetNumber(100L);
		// registered() runs first, so the tabbed activity starts with the device already
		// subscribed, and the application serves as the intent's context.
		return new Intent(registered(), TabbedActivity.class).putExtra("address", address);
	}

	private static void clickRow(ListView rows, int position) {
		// The view comes from the adapter, and the position doubles as the row id.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	/** Hands a GCM message to the app's service and returns the notification it posts. */
	private static android.app.Notification push(String id, String message, String userDefinedParam) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", message);
		// Extras are added only when given, so the tests can cover pushes that lack an id or a
		// parameter.
		if (id != null)
			push.putExtra("id", id);
		if (userDefinedParam != null)
			push.putExtra("userdefinedparam", userDefinedParam);
		return post(push);
	}

	private static android.app.Notification post(Intent push) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing earlier notifications makes the one posted by this broadcast the only one,
		// which the size check then confirms.
		manager.cancelAll();
		broadcast(push, GCMIntentService.class.getName(), HermesSDKGCMIntentService.class.getName());
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	/** Sends the broadcast as GCM does; the receivers start these services, and the app's GCMIntentService runs. */
	private static void broadcast(Intent gcm, String... services) {
		Aplicacao app = (Aplicacao) RuntimeEnvironment.getApplication();
		// Cleared so that the started-services list holds only what this broadcast starts.
		shadowOf(app).clearStartedServices();
		// The package name is added as a category, the way GCM addresses its broadcasts to one
		// app.
		app.sendBroadcast(gcm.addCategory(app.getPackageName()));
		// Idling the main looper delivers the broadcast to the receivers, which then start their
		// services.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = shadowOf(app).getAllStartedServices();
		// Checks the exact services started, in order, by class name.
		assertEquals(List.of(services), started.stream().map(s -> s.getComponent().getClassName()).collect(Collectors.toList()));
		// Robolectric records started services but does not run them, so the first one, always
		// GCMIntentService per the assertion above, is created and its intent handled directly.
		Robolectric.buildIntentService(GCMIntentService.class, started.get(0)).create().handleIntent();
	}

	@SuppressWarnings("unchecked")
	private static List<Topic> topics() throws Exception {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		// The reference holds either the topic list or a failure message, and it stays null until
		// one of the callbacks fires.
		Puxxa.getTopics(RuntimeEnvironment.getApplication(), new TopicCallback() {
			public void onSuccess(List<Topic> topics) {
				result.set(topics);
			}

			public void onFail(String message) {
				result.set(message);
			}
		});
		// The callback arrives asynchronously, so the test polls until it has set a result.
		Screens.waitFor(() -> result.get() != null);
		return (List<Topic>) result.get();
	}

	/** The subscriber's notifications as the push service holds them. */
	@SuppressWarnings("unchecked")
	private static List<Notification> notifications() throws Exception {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		// Same pattern as topics(): the callback stores either the list or the failure message,
		// and the caller waits for one of them.
		Puxxa.getNotifications(RuntimeEnvironment.getApplication(), new NotificationCallback() {
			public void onSucess(List<Notification> notifications) {
				result.set(notifications);
			}

			public void onFail(String message) {
				result.set(message);
			}
		});
		Screens.waitFor(() -> result.get() != null);
		return (List<Notification>) result.get();
	}
}
