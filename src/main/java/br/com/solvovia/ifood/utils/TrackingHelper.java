/*
 * Fans analytics and attribution events out to several SDKs: Google Analytics (EasyTracker plus a
 * second tracker for GENERIC_TRACKER_UA), MobileAppTracker, Hermes, Facebook app events, the
 * br.com.teldetro Tracker and HockeyApp crash reporting. A lazily created singleton holds the
 * MobileAppTracker and Hermes handles. initializeSDKs must run first, because later calls read
 * those handles and would otherwise hit null, which their catch blocks only print. initializeSDKs
 * and trackPage give each SDK its own try block so one failure does not stop the others, while
 * trackOrder wraps everything in one block.
 */
package br.com.solvovia.ifood.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import br.com.solvovia.ifood.R;
import br.com.teldetro.android.analytics.Tracker;

import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.order.Order;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.hockeyapp.android.CrashManager;

public class TrackingHelper {

	/*
	 * MobileAppTracker
	 */

	MobileAppTracker mobileAppTracker;

	/*
	 * HermesSDK
	 */

	IHermesSDK hermesSDK;

	/**
	 * Property ID of the second Google Analytics tracker; every screen view, event and order sent
	 * to EasyTracker is also sent here.
	 */
	public static final String GENERIC_TRACKER_UA = "UA-00000000-0";

	/*
	 * MAT Events
	 */

	private static final String MAT_EVENT_OPEN = "open";
	/**
	 * Action names given to MobileAppTracker.trackAction; the Revenue and FirstOrder actions also
	 * carry the order total in BRL.
	 */
	private static final String MAT_EVENT_CLOSE = "close";
	private static final String MAT_EVENT_PUSHOPEN = "Push";
	private static final String MAT_EVENT_ORDERS = "Orders";
	private static final String MAT_EVENT_FIRSTORDER = "FirstOrder";
	private static final String MAT_EVENT_REVENUE = "Revenue";

	/*
	 * Singleton
	 */

	private static TrackingHelper instance = null;

	private TrackingHelper() {

	}

	/**
	 * The unsynchronized null test skips locking once the instance exists, and the second test
	 * inside the lock stops two threads that both saw null from each creating one.
	 */
	public static TrackingHelper getInstance() {
		if (instance == null) {
			synchronized (TrackingHelper.class) {
				if (instance == null) {
					instance = new TrackingHelper();
				}
			}
		}
		return instance;
	}

	/*
	 * Initialize SDK's
	 */

	public static void initializeSDKs(Context context, String COMPANY_GROUP) {
		// Builds the MobileAppTracker from string resources; it must exist before the
		// install/update block below, which calls trackInstall or trackUpdate on it.
		try {
			String MAT_ADVERTISER_ID = context
					.getString(R.string.mat_advertiser_id);
			String MAT_CONVERSION_KEY = context
					.getString(R.string.mat_conversion_key);

			getInstance().setMobileAppTracker(
					new MobileAppTracker(context, MAT_ADVERTISER_ID,
							MAT_CONVERSION_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Only the Hermes handle is obtained here; trackAppOpen initializes it and trackPage
			// starts its session.
			getInstance().setHermesSDK(HermesSDKFactory.getHermesSDK());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// isInstallOrUpdate records the current version as it answers, so only its first call
			// after an install or upgrade reports INSTALL or UPDATE; calling it anywhere else
			// first would make this report NORMAL.
			TypeExecution typeExecution = isInstallOrUpdate(context, COMPANY_GROUP);
			if (typeExecution.equals(TypeExecution.INSTALL)) {
				getInstance().getMobileAppTracker().trackInstall();
			} else if (typeExecution.equals(TypeExecution.UPDATE)) {
				getInstance().getMobileAppTracker().trackUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String FACEBOOK_ID = context.getString(R.string.facebook_id);

			AppEventsLogger.activateApp(context, FACEBOOK_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Tracker.getInstance().init(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The HockeyApp id comes from the MOBILE.ANDROID.HOCKEYAPP setting in the
			// configurations preferences when stored, otherwise from the hockeyapp_id resource.
			CrashManager
					.register(
							context,
							SharedPreferencesUtils.getString(context,
									"MOBILE.ANDROID.HOCKEYAPP",
									R.string.hockeyapp_id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track all activity's
	 */

	public static void trackPage(Activity activity, String pageTitle) {

		// activityStart here is balanced by activityStop in trackOnStop; "&cd" sets the screen
		// name, so the app view that follows is recorded under pageTitle.
		try {
			// Easy Tracker
			EasyTracker.getInstance(activity).activityStart(activity);
			EasyTracker.getInstance(activity).set("&cd", pageTitle);
			EasyTracker.getInstance(activity).send(
					MapBuilder.createAppView().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Generic Tracker
			com.google.analytics.tracking.android.Tracker genericTracker = GoogleAnalytics
					.getInstance(activity).getTracker(GENERIC_TRACKER_UA);
			genericTracker.set("&cd", pageTitle);
			genericTracker.send(MapBuilder.createAppView().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String GOOGLE_CONVERSION_ID = activity
					.getString(R.string.google_conversion_tracking_id);
			String GOOGLE_CONVERSION_LABEL = "YOUR_CONVERSION_LABEL";
			AdWordsRemarketingReporter.reportWithConversionId(activity,
					GOOGLE_CONVERSION_ID, GOOGLE_CONVERSION_LABEL,
					pageTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Hermes
		try {
			// Uses the handle set in initializeSDKs; if that has not run, the null handle throws
			// here and only this block is skipped.
			getInstance().getHermesSDK().startSession(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Result of isInstallOrUpdate: the first recorded run, a run whose version code differs from
	 * the stored one, or neither.
	 */
	public enum TypeExecution {
		INSTALL, NORMAL, UPDATE
	}

	public static TypeExecution isInstallOrUpdate(Context applicationContext,
			String COMPANY_GROUP) {
		try {
			final String KEY_LAST_VERSION = "LAST_VERSION";
			// Grab the last recorded version we have.
			SharedPreferences prefs = applicationContext.getSharedPreferences(
					COMPANY_GROUP, Context.MODE_PRIVATE);
			// The stored value lives in the preferences file named COMPANY_GROUP; "0" is the
			// default meaning no version was ever recorded.
			String lastVersion = prefs.getString(KEY_LAST_VERSION, "0");
			// Grab the version of this new package that is running right now.
			PackageManager manager = applicationContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					applicationContext.getPackageName(), 0);
			String thisVersion = Integer.toString(info.versionCode);
			// Update
			SharedPreferences.Editor edit = prefs.edit();
			// The current versionCode is saved before comparing, so a repeat call in the same
			// version returns NORMAL; for example, stored "12" and running 13 returns UPDATE and
			// stores "13".
			edit.putString(KEY_LAST_VERSION, thisVersion);
			edit.commit();
			// Compare versions. First install if nothing was ever recorded.
			if (lastVersion.equals("0"))
				return TypeExecution.INSTALL;
			else if (!lastVersion.equalsIgnoreCase(thisVersion))
				return TypeExecution.UPDATE;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Reached when the versions match or the package lookup fails.
		return TypeExecution.NORMAL;

	}

	public static void trackOnResume(Activity activity) {
	}

	public static void trackOnPause(Activity activity) {
	}

	/**
	 * Closes the EasyTracker activity session opened by trackPage.
	 */
	public static void trackOnStop(Activity activity) {
		try {
			EasyTracker.getInstance(activity).activityStop(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track order
	 */

	public static void trackOrder(Context context, Order order,
			String COMPANY_GROUP) {
		// A single try block covers every tracker here, so an exception at any step, such as an
		// order with no restaurant entries, skips all later steps.
		try {

			// Transaction with the order number as id, "Pedidos" as affiliation, the total as
			// revenue, zero tax and the delivery fee as shipping; the same map goes to both
			// Analytics trackers.
			Map<String, String> myTrans = MapBuilder.createTransaction(
					order.getNumber().toString(), "Pedidos",
					order.getTotalOrder().doubleValue(), 0.0,
					order.getDeliveryFee().doubleValue(), "BRL").build();

			com.google.analytics.tracking.android.Tracker myTracker = EasyTracker
					.getInstance(context);
			myTracker.send(myTrans);

			GoogleAnalytics myInstance = GoogleAnalytics.getInstance(context);

			com.google.analytics.tracking.android.Tracker genericTracker = myInstance
					.getTracker(GENERIC_TRACKER_UA);
			genericTracker.send(myTrans);

			// Only the first restaurant order's items are reported, each tied to the transaction
			// by the order number.
			for (ItemOrder ip : order.getRestaurantOrder().get(0).getItens()) {

				Map<String, String> item = MapBuilder.createItem(order
						.getNumber().toString(), ip.getDescription(),
						ip.getCode(), null, ip.getTotalValue().doubleValue(),
						ip.getQty().longValue(), "BRL").build();

				myTracker.send(item);
				genericTracker.send(item);
			}

			// Track MobileAppTracker
			getInstance().getMobileAppTracker().trackAction(MAT_EVENT_ORDERS);
			getInstance().getMobileAppTracker().trackAction(MAT_EVENT_REVENUE,
					order.getTotalOrder().doubleValue(), "BRL");

			SharedPreferences prefs = context.getSharedPreferences(

			COMPANY_GROUP, Context.MODE_PRIVATE);
			// The alreadyHasOrder flag in the COMPANY_GROUP preferences makes FirstOrder fire
			// once; it is set right after, so later orders skip it until the preferences are
			// cleared.
			Boolean alreadyHasOrder = prefs.getBoolean("alreadyHasOrder",
					false);
			if (!alreadyHasOrder) {
				getInstance().getMobileAppTracker().trackAction(
						MAT_EVENT_FIRSTORDER,
						order.getTotalOrder().doubleValue(), "BRL");
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("alreadyHasOrder", true);
				edit.commit();
			}

			// Hermes gets the total as the BigDecimal's string form rather than a double.
			getInstance()
					.getHermesSDK()
					.createBillingEvent(context,
							order.getTotalOrder().toString());

			// Facebook
			Bundle parameters = new Bundle();
			parameters.putString("fb_currency", "BRL");
			// The Facebook purchase parameters describe the first restaurant order, giving its
			// item count and restaurant name, with the order number as content id.
			parameters.putString("fb_num_items",
					String.valueOf(order.getRestaurantOrder().get(0)
							.getItens().size()));
			parameters
					.putString("fb_content_type", order.getRestaurantOrder()
							.get(0).getRestaurant().getName());
			parameters.putString("fb_content_id",
					String.valueOf(order.getNumber()));

			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			logger.logEvent("fb_mobile_purchase", order
					.getTotalOrder().doubleValue(), parameters);

			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("restaurant", order.getRestaurantOrder().get(0)
					.getRestaurant().getName());
			// Value in cents: the cast drops any fraction, so a total of 12.5 is sent as 1250.
			properties.put("value",
					(int) (order.getTotalOrder().doubleValue() * 100));
			Tracker.getInstance().track("purchase", properties);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track when app open
	 */
	public static void trackAppOpen(Activity activity) {
		// Records the MAT open action, then initializes Hermes, passing the launcher icon's
		// resource id as text under NOTIFICATION_ICON; hermes_sandbox is parsed with
		// Boolean.valueOf, so only "true" in any case enables sandbox.
		try {
			// Track MobileAppTracker
			getInstance().getMobileAppTracker().trackAction(MAT_EVENT_OPEN);

			Properties properties = new Properties();

			properties.setProperty(
					"NOTIFICATION_ICON",
					String.valueOf(R.drawable.ic_launcher));

			Boolean isSandbox = Boolean.valueOf(activity
					.getString(R.string.hermes_sandbox));

			getInstance().getHermesSDK()
					.init(activity,
							properties,
							activity.getString(R.string.hermes_application_id),
							activity.getString(R.string.google_project_id),
							isSandbox, null,
							activity.getString(R.string.facebook_id), null,
							null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track when app close
	 */
	public static void trackAppClose() {
		// Needs the MobileAppTracker from initializeSDKs; without it the null handle throws and
		// the close action is not recorded.
		try {
			// Track MobileAppTracker
			getInstance().getMobileAppTracker().trackAction(MAT_EVENT_CLOSE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track when user use scrollable in restaurants
	 */
	public static void trackRestaurantsScrollFromCep(Context context, String cep) {
		try {

			// Each CEP search event uses category "CEP", an action naming the outcome and the zip
			// code as label, with no value.
			googleAnalyticsTrackEventWithCategory(context, "CEP",
					"Busca Restaurantes Scroll", cep, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track query return restaurantes in on line with successful by zip code
	 */
	public static void trackRestaurantsOnlineSearchSuccessfulFromCep(
			Context context, String cep) {
		try {

			googleAnalyticsTrackEventWithCategory(context, "CEP",
					"Busca Restaurantes Online Sucesso", cep, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track query return restaurantes in lead with successful by zip code
	 */
	public static void trackRestaurantsLeadSearchSuccessfulFromCep(
			Context context, String cep) {
		try {

			googleAnalyticsTrackEventWithCategory(context, "CEP",
					"Busca Restaurantes Lead Sucesso", cep, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track query return restaurantes in on line without successful by zip code
	 */
	public static void trackRestaurantsOnlineSearchUnsuccessfulFromCep(
			Context context, String cep) {
		try {

			googleAnalyticsTrackEventWithCategory(context, "CEP",
					"Busca Restaurantes Online Fracasso", cep, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track query return restaurantes in lead without successful by zip code
	 */
	public static void trackRestaurantsLeadSearchUnsuccessfulFromCep(
			Context context, String cep) {
		try {

			googleAnalyticsTrackEventWithCategory(context, "CEP",
					"Busca Restaurantes Lead Fracasso", cep, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Track query return without CEP Id
	 */
	public static void trackRestaurantsSearchNoCepIdFromCep(Context context,
			String cep) {
		try {

			googleAnalyticsTrackEventWithCategory(context, "CEP",
					"Busca Restaurantes Sem Cep Id", cep, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Utilizes when a user access a "Detalhes" of restaurant to see your phone
	 * number.
	 */
	public static void trackLeadShowPhoneFromRestaurant(Context context,
			String restaurantName, String city) {
		try {

			// The label puts the city first, then the restaurant name, joined by " - ".
			googleAnalyticsTrackEventWithCategory(context, "Lead",
					"ShowPhone", city + " - " + restaurantName, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Utilizes to track when the user have some action in push notification
	 */

	public static void trackPushReceivedWithText(Context context, String text) {
		try {
			// A received push is counted both as the MAT Push action and as a Push/receive
			// Analytics event labelled with the message text.
			getInstance().getMobileAppTracker().trackAction(MAT_EVENT_PUSHOPEN);
			googleAnalyticsTrackEventWithCategory(context, "Push", "receive",
					text, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackPushOnMessage(Context context, Intent intent) {
	}

	public static void trackPushOnRegistered(Context context,
			String registrationId) {
	}

	/*
	 * trackEventWithCategory
	 */
	private static void googleAnalyticsTrackEventWithCategory(Context context,
			String category, String action, String label, Long value) {
		// Has no try block of its own; each caller wraps it, and a failure on the first tracker
		// skips the second.
		com.google.analytics.tracking.android.Tracker tracker = EasyTracker
				.getInstance(context);
		tracker.send(MapBuilder.createEvent(category, action, label, value)
				.build()

		);

		com.google.analytics.tracking.android.Tracker genericTracker = GoogleAnalytics
				.getInstance(context).getTracker(GENERIC_TRACKER_UA);

		genericTracker.send(MapBuilder.createEvent(category, action, label,
				value).build());
	}

	/*
	 * getter and setter singleton.
	 */

	private MobileAppTracker getMobileAppTracker() {
		// Read through getInstance() by the static methods above; null until initializeSDKs sets
		// them.
		return mobileAppTracker;
	}

	private void setMobileAppTracker(MobileAppTracker mobileAppTracker) {
		this.mobileAppTracker = mobileAppTracker;
	}

	private IHermesSDK getHermesSDK() {
		return hermesSDK;
	}

	private void setHermesSDK(IHermesSDK hermesSDK) {
		this.hermesSDK = hermesSDK;
	}

}
