/*
 * Checks that the app's tracking calls reach each analytics library it uses, by driving its
 * screens or calling TrackingHelper directly and then reading what each library recorded. These
 * records are static and outlive a single test, so restartTrackers empties them and uses
 * reflection to reset the analytics Tracker's initialized flag, once before the class and again
 * after each test; the next application start then records a fresh install. gaHits turns the hits
 * of both Analytics trackers into strings that can be compared, hermes reads the Hermes SDK's
 * event list, and next and start walk from one screen to the next through the intents they start.
 */
package br.com.solvovia.ifood.utils;

import static br.com.solvovia.ifood.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.solvovia.ifood.GCMIntentService;
import br.com.solvovia.ifood.Main;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.SplashScreen;
import br.com.solvovia.ifood.TabbedActivity;
import br.com.solvovia.ifood.TogoActivity;
import br.com.teldetro.android.analytics.Flusher;
import br.com.teldetro.android.analytics.Tracker;
import br.com.teldetro.android.analytics.queue.DatabaseQueue;

import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.impl.StandInHermesSDK;
import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.RestaurantOrder;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.mobileapptracker.MobileAppTracker;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WithStubServer;

/** The app's tracking calls, from its own screens, reaching every tracking SDK stand-in and the analytics server. */
@RunWith(RobolectricTestRunner.class)
public class TrackingHelperTest extends WithStubServer {


	/**
	 * Runs once before any test, so records left behind by other test classes in the same process
	 * do not leak in.
	 */
	@BeforeClass
	public static void freshTrackers() throws Exception {
		restartTrackers();
	}

	/**
	 * The SDKs and the analytics tracker are process-wide singletons, but each test has a new
	 * application: empty the stand-ins' records and let the next application start the tracker afresh.
	 */
	@After
	public void restart() throws Exception {
		restartTrackers();
		// The sent hits are cleared here and not in restartTrackers, which also runs from
		// @BeforeClass.
		EasyTracker.getInstance(app()).getSentHits().clear();
		GoogleAnalytics.getInstance(app()).getTracker(TrackingHelper.GENERIC_TRACKER_UA).getSentHits().clear();
	}

	private static void restartTrackers() throws Exception {
		// The initialized field is private, so reflection is the way to make the singleton Tracker
		// initialize again for the next application.
		Field initialized = Tracker.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(Tracker.getInstance(), false);
		MobileAppTracker.getTrackedEvents().clear();
		AppEventsLogger.getLoggedEvents().clear();
		AdWordsRemarketingReporter.getReports().clear();
		hermes().clear();
	}

	// Job 20

	@Test
	public void startScreensAndTheRestaurantSearchReachEveryTracker() throws Exception {
		// The TOGO flag makes the splash screen open the pickup screen; it is reset in finally
		// because the stub server is shared.
		server.setAppConfiguration("MOBILE.ANDROID.TOGO", "true");
		Activity togo;
		try {
			// start builds whatever activity the intent names, so its class is asserted
			// afterwards.
			togo = start(next(Robolectric.buildActivity(SplashScreen.class).setup().get()));
		} finally {
			server.setAppConfiguration("MOBILE.ANDROID.TOGO", "false");
		}
		assertEquals(TogoActivity.class, togo.getClass());

		// the start: install and open, the Facebook app activation, Hermes set up
		assertEquals(List.of("install", "open"), MobileAppTracker.getTrackedEvents());
		// The activation must use the application id taken from the app's resources.
		assertEquals(app().getString(R.string.facebook_id), AppEventsLogger.getActivatedApplicationId());
		// the pickup screen's view: both Analytics trackers, AdWords and a Hermes session
		assertTrue(gaHits().contains("appview MainToGo UA-00000000-1"));
		assertTrue(gaHits().contains("appview MainToGo UA-00000000-0"));
		assertEquals(List.of("dev-conversion-id/YOUR_CONVERSION_LABEL/MainToGo"), AdWordsRemarketingReporter.getReports());
		// The Hermes events are recorded in call order: initialization first, then the activity's
		// session.
		assertEquals(List.of("init 000000000000", "session TogoActivity"), hermes());

		// delivery, one street: the restaurant search of the location's zip code is an Analytics event
		togo.findViewById(R.id.delivery).performClick();
		// The delivery button starts Main, and start builds it with that intent.
		Main main = (Main) start(next(togo));
		Spinner states = (Spinner) main.findViewById(R.id.spinner_estado);
		Spinner cities = (Spinner) main.findViewById(R.id.spinner_cidade);
		states.setSelection(position(states, "SP"));
		// Index 0 of the city list is the blank entry, so > 0 waits until the real cities have
		// loaded.
		waitFor(() -> position(cities, "São Paulo") > 0);
		cities.setSelection(position(cities, "São Paulo"));
		((EditText) main.findViewById(R.id.endereco_field)).setText("Avenida Paulista");
		((EditText) main.findViewById(R.id.numero_field)).setText("1000");
		main.findViewById(R.id.search).performClick();
		// With a single location for the street, Main opens the tabbed screen directly, with no
		// chooser.
		assertEquals(TabbedActivity.class, start(next(main)).getClass());
		// The search event is sent only after the restaurant request returns, so the test polls
		// for the first tracker's hit and then checks the second.
		waitFor(() -> gaHits().contains("event CEP Busca Restaurantes Online Sucesso 1310100 UA-00000000-0"));
		assertTrue(gaHits().contains("event CEP Busca Restaurantes Online Sucesso 1310100 UA-00000000-1"));

		// the analytics tracker's queue reaches the analytics server when flushed
		DatabaseQueue queue = new DatabaseQueue(app());
		// The analytics server's event list covers the whole run, so only the events after this
		// count are compared.
		int before = server.getAnalytics().getEvents().size();
		// Each Flusher run sends one batch; the loop stops once the queue reads empty, and it
		// stops after ten runs even if the queue never drains.
		for (int i = 0; i < 10 && !queue.getBatch(1).isEmpty(); i++)
			new Flusher(queue).run();
		// The labels come from each event's JSON body, in the order the server received them.
		List<String> labels = new ArrayList<String>();
		for (String event : server.getAnalytics().getEvents().subList(before, server.getAnalytics().getEvents().size()))
			labels.add(new JSONObject(event).getString("label"));
		assertEquals(List.of("_info", "_info", "_info", "_info", "_init", "_open"), labels);
	}

	@Test
	public void anOrderGoesToEveryTrackerAndOnlyTheFirstCountsAsFirst() throws Exception {
		// A plain Activity is enough, since trackOrder gets the order and the preferences name as
		// arguments.
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Two orders in a row: the second call sees that the first was already recorded.
		TrackingHelper.trackOrder(activity, order(41L), "IFO");
		TrackingHelper.trackOrder(activity, order(42L), "IFO");

		// The amounts trace back to order(): two pizzas at 20.00 make 40.00, and the 5.00 delivery
		// fee brings the revenue to 45.0, with 5.0 as shipping and quantity 2 on the item line.
		assertTrue(gaHits().containsAll(List.of("transaction 41 45.0 5.0 BRL UA-00000000-1", "item 41 Pizza 2 BRL UA-00000000-1",
				"transaction 42 45.0 5.0 BRL UA-00000000-0", "item 42 Pizza 2 BRL UA-00000000-0")));
		// The list opens with the application's install event; each order adds Orders and Revenue,
		// and only the first adds FirstOrder after them.
		assertEquals(List.of("install", "Orders", "Revenue 45.0 BRL", "FirstOrder 45.0 BRL", "Orders", "Revenue 45.0 BRL"),
				MobileAppTracker.getTrackedEvents());
		// Hermes gets the revenue with two decimals, 45.00.
		assertTrue(hermes().containsAll(List.of("billingEvent 45.00")));
		// Index 1 holds the purchase for order 42, as its content id shows; fb_num_items is 1 for
		// the one item line, not 2 for the two pizzas.
		Bundle purchase = AppEventsLogger.getLoggedEvents().get(1);
		assertEquals("fb_mobile_purchase", purchase.getString("_eventName"));
		assertEquals(45.0, purchase.getDouble("_valueToSum"), 0);
		assertEquals("1", purchase.getString("fb_num_items"));
		assertEquals("Pizzaria", purchase.getString("fb_content_type"));
		assertEquals("42", purchase.getString("fb_content_id"));

		// the analytics tracker queues the purchase in cents
		List<JSONObject> purchases = new ArrayList<JSONObject>();
		// The test reads the analytics queue straight from its database and keeps only the
		// properties of purchase events.
		for (br.com.teldetro.android.analytics.queue.QueueItem item : new DatabaseQueue(app()).getBatch(100))
			if (new JSONObject(item.getData()).getString("label").equals("purchase"))
				purchases.add(new JSONObject(item.getData()).getJSONObject("properties"));
		assertEquals(2, purchases.size());
		// 45.00 is queued as 4500 cents.
		assertEquals(4500, purchases.get(1).getInt("value"));
		assertEquals("Pizzaria", purchases.get(1).getString("restaurant"));
	}

	@Test
	public void installUpdateAndPlainStartsAreToldApart() throws Exception {
		// the application's start was the install; the same version again is a plain start
		assertEquals(List.of("install"), MobileAppTracker.getTrackedEvents());
		// The stored version matches the running one, so isInstallOrUpdate reports a normal start.
		assertEquals(TrackingHelper.TypeExecution.NORMAL, TrackingHelper.isInstallOrUpdate(app(), "IFO"));
		// Overwriting LAST_VERSION with a different value makes the next initialization count as
		// an update.
		app().getSharedPreferences("IFO", Context.MODE_PRIVATE).edit().putString("LAST_VERSION", "0-old").commit();
		TrackingHelper.initializeSDKs(app(), "IFO");
		assertEquals(List.of("install", "update"), MobileAppTracker.getTrackedEvents());
	}

	@Test
	public void openingAPushNotificationIsTrackedAsAPushOpen() throws Exception {
		// A push as GCM delivers it, with the message text and an id as extras.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Pizza em dobro hoje").putExtra("id", "7");
		// onStartCommand is called directly; the notification may be posted from another thread,
		// so the test waits for it.
		Robolectric.buildService(GCMIntentService.class).create().get().onStartCommand(push, 0, 1);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		// The intent saved in the notification's PendingIntent is the screen that tapping the
		// notification opens.
		Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

		// Starting that screen records Push after the open event, and both Analytics trackers get
		// the receive event with the message as its label.
		start(open);
		assertEquals(List.of("install", "open", "Push"), MobileAppTracker.getTrackedEvents());
		assertTrue(gaHits().contains("event Push receive Pizza em dobro hoje UA-00000000-1"));
		assertTrue(gaHits().contains("event Push receive Pizza em dobro hoje UA-00000000-0"));
	}

	/** An order as the checkout hands it back: one restaurant, one item of two pizzas. */
	private static Order order(Long number) {
		// Quantity 2 at 20.00 plus a 5.00 fee gives the 45.00 total the order test expects.
		ItemOrder item = new ItemOrder();
		item.setCode("101");
		item.setDescription("Pizza");
		item.setQty(new BigDecimal(2));
		item.setUnitPrice(new BigDecimal("20.00"));
		Restaurant restaurant = new Restaurant();
		restaurant.setName("Pizzaria");
		RestaurantOrder restaurantOrder = new RestaurantOrder();
		restaurantOrder.setRestaurant(restaurant);
		restaurantOrder.setItens(new ArrayList<ItemOrder>(List.of(item)));
		Order order = new Order();
		order.setNumber(number);
		order.setDeliveryFee(new BigDecimal("5.00"));
		order.setRestaurantOrder(new ArrayList<RestaurantOrder>(List.of(restaurantOrder)));
		return order;
	}

	private static int position(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (text.equals(spinner.getAdapter().getItem(i).toString()))
				return i;
		return -1;
	}

	private static Activity start(Intent intent) throws Exception {
		// The activity class is loaded by name from the intent's component, so any screen the app
		// starts can be built here.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static Intent next(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// start.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static List<String> hermes() {
		// The cast relies on the factory handing back the recording Hermes implementation.
		return ((StandInHermesSDK) HermesSDKFactory.getHermesSDK()).getTrackedEvents();
	}

	/** Both Analytics trackers' hits, each as "type screen-or-event-fields tracking-id". */
	private static List<String> gaHits() {
		List<String> hits = new ArrayList<String>();
		List<Map<String, String>> all = new ArrayList<Map<String, String>>(EasyTracker.getInstance(app()).getSentHits());
		all.addAll(GoogleAnalytics.getInstance(app()).getTracker(TrackingHelper.GENERIC_TRACKER_UA).getSentHits());
		for (Map<String, String> hit : all) {
			// Each hit starts with its type (&t); &cd is added only to appview hits, so a view of
			// MainToGo on the first tracker becomes "appview MainToGo UA-00000000-1", while events
			// and transactions list only their own fields.
			StringBuilder s = new StringBuilder(hit.get("&t"));
			for (String key : new String[] { "&cd", "&ec", "&ea", "&el", "&ti", "&tr", "&ts", "&in", "&iq", "&cu" })
				if (hit.containsKey(key) && !(key.equals("&cd") && !hit.get("&t").equals("appview")))
					s.append(' ').append(hit.get(key));
			hits.add(s.append(' ').append(hit.get("&tid")).toString());
		}
		return hits;
	}
}
