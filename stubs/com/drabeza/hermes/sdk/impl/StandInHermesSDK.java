/*
 * Each overload that takes an EventListener calls its plain form and ignores the listener, so only
 * the plain form ever writes to trackedEvents. Push calls wrap the context in a new UserContext
 * before handing it to PushController. The shorter init overloads pass a null scenario, a null
 * listener and false down to the full init. The full init reads "NOTIFICATION_ICON" from ids with
 * Integer.parseInt, so a non-numeric value throws NumberFormatException before "init" is recorded.
 * registerSyncBufferEvents adds one to the event's count under the map's lock, and
 * getUnregisteredEventsCount reads that count, which starts from 0, so two registrations of one
 * event give 2. webView starts HermesWebView with the url only when the callback is itself a
 * Context and does nothing otherwise.
 */
package com.drabeza.hermes.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.bean.Geolocation;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.request.CarrierSubscriptionCompleteFlowRequest;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SendPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.VerifyPincodeRequest;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierCancelResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionInformation;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.CreateSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.Scenario;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.CurrencyEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.impl.controller.PushController;
import com.drabeza.hermes.sdk.impl.util.Callback;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

/**
 * Stand-in implementation of IHermesSDK. There is no Hermes server, Google Play billing or carrier
 * here: sessions and events are kept in memory (getTrackedEvents) so a test can see them, push
 * reports go to PushController, init takes the notification icon. Nothing can be bought or
 * subscribed: every billing, purchase or subscription check answers unpaid or expired, and the
 * server calls answer nothing (null).
 */
public class StandInHermesSDK implements IHermesSDK {

	private final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<String>());
	private final Map<EventsEnum, Integer> bufferedEvents = new HashMap<EventsEnum, Integer>();

	public List<String> getTrackedEvents() {
		return trackedEvents;
	}

	/* Sessions, events and pushes */

	public void startSession(Activity context) { trackedEvents.add("session " + context.getClass().getSimpleName()); }
	public void pushReceived(Context context, String pushId) { PushController.pushReceived(new UserContext(context), pushId); }
	public void pushOpen(Context context, String pushId) { PushController.pushOpen(new UserContext(context), pushId); }
	public void pushOpen(Context context, String objectId, EventListener eventListener) { pushOpen(context, objectId); }
	public void pushReceived(Context context, String objectId, EventListener eventListener) { pushReceived(context, objectId); }
	public void validateKey(String apiKey, String packageName) { trackedEvents.add("validateKey " + packageName); }
	public void validateKey(String apiKey, String packageName, EventListener eventListener) { validateKey(apiKey, packageName); }
	public void alive(Context context, String apiKey, boolean debug, EventListener eventListener) { trackedEvents.add("alive"); }
	public void alive(Context context, EventListener eventListener) { trackedEvents.add("alive"); }
	public void trackEvent(Context context, String eventId) { trackedEvents.add("event " + eventId); }
	public void createBillingEvent(Context context, String category) { trackedEvents.add("billingEvent " + category); }
	public void createBillingEvent(Context context, String category, EventListener eventListener) { createBillingEvent(context, category); }
	public void logEvent(Context context) { trackedEvents.add("log"); }
	public void feedback(Context context, int rating, int subject, String description, String email, String userId) { trackedEvents.add("feedback " + rating); }
	public void feedback(Context context, int rating, int subject, String description, String email, String userId, EventListener eventListener) { feedback(context, rating, subject, description, email, userId); }
	public void registerSyncBufferEvents(Context context, EventsEnum event) { synchronized (bufferedEvents) { bufferedEvents.put(event, getUnregisteredEventsCount(context, event) + 1); } }

	/** Without a server nothing buffered is ever registered. */
	public int getUnregisteredEventsCount(Context context, EventsEnum event) {
		synchronized (bufferedEvents) {
			Integer count = bufferedEvents.get(event);
			return count != null ? count : 0;
		}
	}

	public void webView(HermesWebView.IHermesWebViewActivityForResult callback, String url) {
		if (callback instanceof Context) {
			((Context) callback).startActivity(new Intent((Context) callback, HermesWebView.class).putExtra("url", url));
		}
	}

	/* Init */

	public void init(Context context, Properties ids, String billingPublicKey, String clientId, boolean productionFlag, Map<String, String> externalBillingProperties, String packageName) {
		init(context, ids, billingPublicKey, clientId, productionFlag, externalBillingProperties, packageName, null, null, false);
	}
	public void init(Context context, Properties ids, String billingPublicKey, String clientId, boolean productionFlag, Map<String, String> externalBillingProperties, String packageName, ScenarioV2 scenario, InstallEventListener installEventListener) {
		init(context, ids, billingPublicKey, clientId, productionFlag, externalBillingProperties, packageName, scenario, installEventListener, false);
	}
	public void init(Context context, Properties ids, String billingPublicKey, String clientId, boolean productionFlag, Map<String, String> externalBillingProperties, String packageName, ScenarioV2 scenario, InstallEventListener installEventListener, boolean waitOnline) {
		String icon = ids != null ? ids.getProperty("NOTIFICATION_ICON") : null;
		if (icon != null) {
			Config.notificationIcon = Integer.parseInt(icon);
		}
		trackedEvents.add("init " + clientId);
	}
	public void init(InitObject initObject) { trackedEvents.add("init"); }

	/* Server data: none here */

	public UserObject getUser(Context context, EventListener eventListener) { return null; }
	public UserObject getUser(Context context) { return null; }
	public Scenario getScenario(Context context) { return null; }
	public ScenarioV2 getScenarioV2(Context context) { return null; }
	public UpdatePostResponse updateScenario(Context context, Integer currentScenario) { return null; }
	public void updatePost(Context context, String clientId, MID mid, String packageName, String scenario) { }
	public void updatePost(Context context, String clientId, MID mid, String packageName, String scenario, EventListener eventListener) { }
	public MID getMID(Context context) { return null; }
	public String getMIDJson(Context context) { return null; }
	public String getScenarioV2Json(Context context) { return null; }
	public Geolocation getGeolocationByIP(String ipAddress) { return null; }
	public List<InboxMessage> getInboxMessages(Context context, InboxMessageStatusEnum status) { return new ArrayList<InboxMessage>(); }
	public int getMessagesCount(Context context, InboxMessageStatusEnum status) { return 0; }
	public void updateMessageStatus(Context context, String messageId, InboxMessageStatusEnum status) { }

	/* Google Play billing: never set up, nothing bought */

	public void googlePlayBilling(Context context, String objectId, String price, String code, String subCode, EventListener eventListener) { }
	public boolean isSubscriptionsSupported() { return false; }
	public void billingEnableDebugLogging(boolean enable, String tag) { }
	public boolean billingHandleActivityResult(Context context, int requestCode, int resultCode, Intent data) { return false; }
	public void billingInit(Context context) { }
	public void billingStartSetup(Context context, String packageName, IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener) { }
	public void billingQueryInventoryAsync(IabHelper.QueryInventoryFinishedListener mGotInventoryListener) { }
	public void billingPurchase(Activity activity, String sku, String purchaseType, String clientId) { }
	public void billingSuccess(Context context, int requestCode, int resultCode, Intent data) { }
	public void billingSuccess(Context context, int requestCode, int resultCode, Intent data, Callback<BillingPostResponse> callback) { }
	public void billingUnbind(Context context) { }
	/** Nothing was bought, so nothing is consumed: -1, not a success. */
	public int billingConsumeItem(Context context, String token) { return -1; }
	public void billingLaunchPurchaseFlow(Activity activity, String productId, int requestCode, IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener, String purchaseTypeSubs, MobileAppTracker MobileApp) { }
	public Map<String, String> billingQueryItems(Context context, String productType, ArrayList<String> itemSkus) { return new HashMap<String, String>(); }
	public boolean isBillingInitiated() { return false; }
	public Map<String, String> getUpdatedExternalBillingServerResponse() { return new HashMap<String, String>(); }

	/* Subscriptions: always expired */

	public void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date timeoutDate) { }
	public boolean isGooglePlaySubscriptionExpiredLocal(Context context) { return true; }
	public boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException { return true; }
	public SubscriptionResponse getGooglePlaySubscriptionHermes(Context context) { return null; }
	public SubscriptionResponse getSubscription(Context context, String googleplayPackageName) { return null; }
	public GenericResponse syncSubscription(Context context, String carrier, Long productId, String msisdn) { return null; }
	public void setCarrierBillingSubscriptionTimeoutDate(Context context, Date timeoutDate) { }
	public boolean isCarrierBillingSubscriptionExpiredLocal(Context context) { return true; }
	public boolean isCarrierBillingSubscriptionExpiredLocal(Context context, boolean includeExpired) { return true; }

	/* Carrier billing, promocodes and pincodes: no carrier here */

	public void carrierBilling(Activity context, String item, String price, String eligiblePayout, String transactionId, String maxTransactions) { }
	public String validatePromocode(String promocode, String msisdn) { return null; }
	public ParsePhoneResponse findCarrier(String msisdn) { return null; }
	public GenericResponse sendNewPincode(String msisdn, Long productId, String incomingMessageCode, Boolean sendSms) { return null; }
	public GenericResponse sendNewPincode(SendNewPincodeRequest newPincodeRequest) { return null; }
	public GenericResponse sendPincode(SendPincodeRequest pincodeRequest) { return null; }
	public GenericResponse sendPincode(String msisdn, Long productId) { return null; }
	public GenericResponse verifyPincode(String msisdn, String pincode) { return null; }
	public GenericResponse verifyPincode(String pincode) { return null; }
	public GenericResponse verifyPincode(VerifyPincodeRequest verifyPincodeRequest) { return null; }
	public CreateCarrierSubscriptionResponse createANewCarrierSubscription(CreateCarrierSubscriptionRequest request) { return null; }
	public CreateSubscriptionResponse createANewCarrierSubscription(CreateSubscriptionRequest subscriptionRequest) { return null; }
	public CreateSubscriptionResponse createANewCarrierSubscription(String carrier, Long productId, CurrencyEnum currency, Float value) { return null; }
	public CarrierSubscriptionInformation syncCarrierSubscription(Context context, String carrierBilling, Long productId, String msisdn) { return null; }
	public CarrierCancelResponse cancelCarrierSubscription(Context context, String msisdn, Long productId, String carrierBilling) { return null; }
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, String msisdn, String pincode, Long productId, String carrierBilling, Integer planId) { return null; }
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, SubscribeByPincodeRequest request) { return null; }
	public CarrierSubscriptionCompleteFlowResponse restoreCarrierSubscription(Context context, String msisdn, String carrier, Long productId, String originalTransactionId) { return null; }
	public void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest request) { }
	public void carrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String carrier, Integer planId) { }
	public void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String originalTransactionId) { }
}
