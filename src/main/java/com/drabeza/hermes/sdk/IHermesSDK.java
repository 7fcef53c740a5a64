/*
 * Declares the SDK surface a host app calls: session start and key validation, event, push and
 * feedback tracking, initialisation with scenarios, in-app store billing, carrier subscription by
 * phone number and pincode, IP geolocation and a message inbox. Many actions come in pairs, one
 * reporting its outcome through an EventListener, Callback or Observer and one without, while the
 * carrier and pincode calls return response beans directly. Several deprecated members stay beside
 * their replacements, such as getScenario beside getScenarioV2 and sendPincode beside
 * sendNewPincode.
 */
package com.drabeza.hermes.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.billing.IabHelper;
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
import com.drabeza.hermes.sdk.impl.util.Callback;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

/**
 * Members of an interface are implicitly public and abstract, and its fields implicitly public
 * static final, so the explicit modifiers used below change nothing.
 */
public interface IHermesSDK {
	/**
	 * These match the item type strings of Google Play in-app billing, "inapp" for one-off
	 * products and "subs" for subscriptions.
	 */
	public static final String PURCHASE_TYPE_INAPP = "inapp";
	public static final String PURCHASE_TYPE_SUBS = "subs";

	/**
	 * Starts a session for the given activity.
	 * 
	 * @param context
	 */
	public void startSession(final Activity context);

	/**
	 * Push received method for receipt of Push Tracking
	 * 
	 * @param context
	 * @param pushId
	 *            ID Push Notification
	 */
	void pushReceived(Context context, String pushId);

	/**
	 * Push Open method for opening Push Tracking
	 * 
	 * @param context
	 * @param pushId
	 *            ID Push Notification
	 */
	void pushOpen(Context context, String pushId);

	/**
	 * Method to validate the key in the android app.
	 * 
	 * @param apiKey
	 * @param packageName
	 */
	void validateKey(String apiKey, String packageName);

	/**
	 * Method to validate the key in the android app.
	 * 
	 * @param apiKey
	 * @param packageName
	 * @param eventListener
	 */
	void validateKey(String apiKey, String packageName, EventListener eventListener);

	/**
	 * Method to alive the application.
	 * 
	 * @param context
	 * @param apiKey
	 * @param debug
	 * @param eventListener
	 */
	void alive(Context context, String apiKey, boolean debug, EventListener eventListener);

	/**
	 * Method to alive the application.
	 * 
	 * @param context
	 * @param eventListener
	 */
	void alive(Context context, EventListener eventListener);

	/**
	 * Method to track abstract events Hermes Webservice
	 * 
	 * @param context
	 * @param eventId
	 */
	void trackEvent(Context context, String eventId);

	/**
	 * Method to asynchronous events Hermes Webservice
	 * 
	 * @param context
	 * @param category
	 */
	void createBillingEvent(Context context, String category);
	
	/**
	 * Method to asynchronous events Hermes Webservice
	 * 
	 * @param context
	 * @param category
	 * @param eventListener
	 */
	@Deprecated
	void createBillingEvent(Context context, String category, EventListener eventListener);

	/**
	 * Method to log events Hermes Webservice
	 * 
	 * @param context
	 */
	void logEvent(Context context);

	/**
	 * Performs a carrier billing.
	 * 
	 * @param context
	 * @param item
	 * @param price
	 * @param eligiblePayout
	 * @param transactionId
	 * @param maxTransactions
	 */
    @Deprecated
	void carrierBilling(final Activity context, String item, final String price, String eligiblePayout,
			String transactionId, String maxTransactions);

	/**
	 * Sends a user feedback.
	 * 
	 * @param rating
	 * @param subject
	 * @param description
	 * @param email
	 * @param userId
	 */
	void feedback(Context context, int rating, int subject, String description, String email, String userId);
	
	/**
	 * Sends a user feedback.
	 * 
	 * @param rating
	 * @param subject
	 * @param description
	 * @param email
	 * @param userId
	 * @param eventListener
	 */
	void feedback(Context context, int rating, int subject, String description, String email, String userId, EventListener eventListener);

	/**
	 * Push Open method for opening Push Tracking
	 * 
	 * @param context
	 * @param objectId
	 * @param eventListener
	 */
	void pushOpen(final Context context, final String objectId, final EventListener eventListener);

	/**
	 * Push received method for receipt of Push Tracking
	 * 
	 * @param context
	 * @param objectId
	 * @param eventListener
	 */
	void pushReceived(final Context context, final String objectId, final EventListener eventListener);

	/**
	 * Registers a Google Play billing.
	 * 
	 * @param context
	 * @param objectId
	 * @param price
	 * @param code
	 * @param subCode
	 * @param eventListener
	 */
	void googlePlayBilling(final Context context, final String objectId, final String price, String code,
			String subCode, final EventListener eventListener);

	/**
	 * Returns the user.
	 * 
	 * @param context
	 * @param eventListener
	 */
	UserObject getUser(Context context, EventListener eventListener);

	
	/**
	 * The result comes back through the callback type nested in HermesWebView, not through a
	 * return value.
	 */
	public abstract void webView(HermesWebView.IHermesWebViewActivityForResult callback, String url);
	
	/**
	 * The shortest init: no scenario, no install listener and no waitOnline flag.
	 */
	public void init(Context context, Properties ids, String billingPublicKey, String clientId,
			boolean productionFlag, Map<String, String> externalBillingProperties, String packageName);		
	
	/**
	 * Adds a ScenarioV2, the type getScenarioV2 returns, and an InstallEventListener to the basic
	 * init.
	 */
	public void init(Context context, Properties ids, String billingPublicKey, String clientId, boolean productionFlag,
			Map<String, String> externalBillingProperties, String packageName, ScenarioV2 scenario,
			InstallEventListener installEventListener);

	/**
	 * Same as the previous init with the extra waitOnline flag.
	 */
	public void init(Context context, Properties ids, String billingPublicKey, String clientId, boolean productionFlag,
			Map<String, String> externalBillingProperties, String packageName, ScenarioV2 scenario,
			InstallEventListener installEventListener, boolean waitOnline);

	/**
	 * Takes its settings bundled in one InitObject bean instead of a long parameter list.
	 */
	public void init(InitObject initObject);

	/**
	 * Same as the getUser overload above, minus the EventListener.
	 */
	public UserObject getUser(Context context);

	/**
	 * Superseded by getScenarioV2, which returns the newer ScenarioV2 type.
	 */
	@Deprecated
	public Scenario getScenario(Context context);
	public ScenarioV2 getScenarioV2(Context context);
	
	/**
	 * The scenario number is passed boxed as an Integer, and the outcome is returned as an
	 * UpdatePostResponse.
	 */
	public UpdatePostResponse updateScenario(Context context, Integer currentScenario);

	public void updatePost(Context context, String clientId, MID mid, String packageName, String scenario);

	/**
	 * Same as the previous updatePost, with an EventListener for the outcome.
	 */
	public void updatePost(Context context, String clientId, MID mid, String packageName, String scenario,
			EventListener eventListener);

	public boolean isSubscriptionsSupported();

	public void billingEnableDebugLogging(boolean enable, String tag);

	/**
	 * Takes the same requestCode, resultCode and Intent that Activity.onActivityResult receives,
	 * plus a Context, so the host activity can pass its result straight through.
	 */
	public boolean billingHandleActivityResult(Context context, int requestCode, int resultCode, Intent data);

	public void billingInit(final Context context);

	/**
	 * Completion is reported through the IabHelper setup listener, not a return value.
	 */
	public void billingStartSetup(final Context context, String packageName,
			IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener);

	/**
	 * Asynchronous: the inventory arrives in the given IabHelper listener.
	 */
	public void billingQueryInventoryAsync(
			IabHelper.QueryInventoryFinishedListener mGotInventoryListener);

	public void billingPurchase(Activity activity, String sku, String purchaseType, String clientId);

	public void billingSuccess(Context context, int requestCode, int resultCode, Intent data);

	public void billingUnbind(Context context);

	public int billingConsumeItem(Context context, String token);

	/**
	 * Outcome goes to the IabHelper purchase listener; the last parameter passes in a tracker
	 * instance.
	 */
	public void billingLaunchPurchaseFlow(Activity activity, String productId, int requestCode, IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener, String purchaseTypeSubs, MobileAppTracker MobileApp);

	/**
	 * Same inputs as the other billingSuccess, with the server's BillingPostResponse handed to the
	 * Callback.
	 */
	public void billingSuccess(final Context context, final int requestCode, final int resultCode,
			final Intent data, final Callback<BillingPostResponse> callback);
	
	/**
	 * Looks up a list of SKUs of one product type and returns the results as a String-to-String
	 * map.
	 */
	public Map<String, String> billingQueryItems(final Context context, String productType, ArrayList<String> itemSkus);

	public boolean isBillingInitiated();

	/**
	 * InvalidParameterException here is java.security's, a subclass of IllegalArgumentException,
	 * so it is unchecked and callers are not forced to catch it.
	 */
	public String validatePromocode(String promocode, String msisdn) throws InvalidParameterException;

	public ParsePhoneResponse findCarrier(String msisdn);

	/**
	 * The request-bean form of this call is the sendNewPincode overload further down.
	 */
	public GenericResponse sendNewPincode(String msisdn, Long productId, String incomingMessageCode, Boolean sendSms)
			throws InvalidParameterException;

	/**
	 * Besides this form, verifyPincode has overloads taking only the pincode and taking a
	 * VerifyPincodeRequest.
	 */
	public GenericResponse verifyPincode(String msisdn, String pincode) throws InvalidParameterException;

	/**
	 * Returns CreateCarrierSubscriptionResponse, while the two deprecated overloads of the same
	 * name return CreateSubscriptionResponse.
	 */
	public CreateCarrierSubscriptionResponse createANewCarrierSubscription(
			CreateCarrierSubscriptionRequest request) throws IllegalArgumentException;

	public CarrierSubscriptionInformation syncCarrierSubscription(Context context, String carrierBilling,
			Long productId, String msisdn);

	/**
	 * Parameters arrive in a different order from syncCarrierSubscription: msisdn before
	 * productId, carrier last.
	 */
	public CarrierCancelResponse cancelCarrierSubscription(Context context, String msisdn, Long productId,
			String carrierBilling);

	/**
	 * Loose-argument form; the next overload takes the same data as a SubscribeByPincodeRequest.
	 */
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, String msisdn, String pincode, Long productId, 
			String carrierBilling, Integer planId) throws IllegalArgumentException;

	public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, SubscribeByPincodeRequest request)
			throws IllegalArgumentException;

	public MID getMID(Context context);

	/**
	 * Identifies the subscription to restore by originalTransactionId as well as phone number,
	 * carrier and product.
	 */
	public CarrierSubscriptionCompleteFlowResponse restoreCarrierSubscription(Context context, String msisdn, String carrier,
			Long productId, String originalTransactionId) throws IllegalArgumentException;

	public Geolocation getGeolocationByIP(String ipAddress);
	
	/**
	 * Returns nothing, so any result has to travel through what the request bean carries.
	 */
	public void carrierSubscriptionCompleteFlow(final Context context, CarrierSubscriptionCompleteFlowRequest request)			
			throws IllegalArgumentException;
	
	/**
	 * Progress and results are delivered to a java.util.Observer, since the method is void.
	 */
	public void carrierSubscriptionCompleteFlow(final Context context, Observer observer, String msisdn,
			Long productId, String carrier, Integer planId) throws IllegalArgumentException;
	
	/**
	 * The restore counterpart of the observer flow above, keyed by originalTransactionId instead
	 * of carrier and plan.
	 */
	public void restoreCarrierSubscriptionCompleteFlow(final Context context, Observer observer, String msisdn,
			Long productId, String originalTransactionId) throws IllegalArgumentException;
	
	public GenericResponse syncSubscription(Context context, String carrier, Long productId, String msisdn);

	public void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date timeoutDate);
	
	/**
	 * Unlike the Store variant below, this one declares no checked exception.
	 */
	public boolean isGooglePlaySubscriptionExpiredLocal(Context context);
	
	/**
	 * GooglePlayException is checked, so callers must catch or declare it.
	 */
	public boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException;
	
	/**
	 * Keyed by EventsEnum, the same key getUnregisteredEventsCount takes.
	 */
	public void registerSyncBufferEvents(final Context context, final EventsEnum event);
	
	public SubscriptionResponse getGooglePlaySubscriptionHermes(Context context);
	
	public SubscriptionResponse getSubscription(Context context, String googleplayPackageName);
	
	@Deprecated
	public abstract CreateSubscriptionResponse createANewCarrierSubscription(CreateSubscriptionRequest subscriptionRequest)
			throws IllegalArgumentException;

	@Deprecated
	public abstract boolean isCarrierBillingSubscriptionExpiredLocal(final Context context);
	
	/**
	 * Adds an includeExpired flag to the single-argument overload.
	 */
	@Deprecated
	public abstract boolean isCarrierBillingSubscriptionExpiredLocal(final Context context, boolean includeExpired);	
	
	@Deprecated
	public void setCarrierBillingSubscriptionTimeoutDate(Context context,  Date timeoutDate);
	
	/**
	 * Superseded by the sendNewPincode overloads, which also declare InvalidParameterException.
	 */
	@Deprecated
	public abstract GenericResponse sendPincode(SendPincodeRequest pincodeRequest)
			throws InvalidParameterException;
	
	/**
	 * Replaced by sendNewPincode, which also takes incomingMessageCode and sendSms.
	 */
	@Deprecated
	public abstract GenericResponse sendPincode(String msisdn, Long productId)
			throws InvalidParameterException;
	
	/**
	 * Builds the subscription from carrier, product, currency and amount instead of a request
	 * bean.
	 */
	@Deprecated
	public abstract CreateSubscriptionResponse createANewCarrierSubscription(String carrier, 
			Long productId, CurrencyEnum currency, Float value)
			throws IllegalArgumentException;

	public abstract GenericResponse sendNewPincode(
			SendNewPincodeRequest newPincodeRequest)
			throws InvalidParameterException;

	/**
	 * Takes only the pincode, unlike the msisdn-plus-pincode overload above.
	 */
	public abstract GenericResponse verifyPincode(String pincode)
			throws InvalidParameterException;

	public abstract GenericResponse verifyPincode(
			VerifyPincodeRequest verifyPincodeRequest)
			throws InvalidParameterException;
    
    /**
     * Inbox messages are filtered by InboxMessageStatusEnum; getMessagesCount and
     * updateMessageStatus use the same enum.
     */
    public List<InboxMessage> getInboxMessages (Context context, InboxMessageStatusEnum status);

    public int getMessagesCount (Context context, InboxMessageStatusEnum status);

    /**
     * Messages are addressed by their String id.
     */
    public void updateMessageStatus (Context context, String messageId, InboxMessageStatusEnum status);

    /**
     * String forms of the values getMID and getScenarioV2 return as objects.
     */
    public String getMIDJson (Context context);

    public String getScenarioV2Json (Context context);

    /**
     * Returns a String-to-String map, the same shape as the externalBillingProperties passed to
     * init.
     */
    public Map<String, String> getUpdatedExternalBillingServerResponse();

    /**
     * Counts events of one EventsEnum kind.
     */
    public int getUnregisteredEventsCount (Context context, EventsEnum event);
    
}
