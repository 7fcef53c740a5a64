/*
 * Gathers key strings under single names so every class that reads or writes them uses one
 * spelling. As compile-time constants they are inlined into the code that uses them, so changing a
 * value requires recompiling those classes.
 */
package com.miretec.webservice.server;

public class ResponseConstants {

	public static final String	PLACE				= "place";

	public static final String	PLACE_LIST			= "placeList";

	public static final String	ADDRESS_REFERENCE	= "addressReference";

	public static final String	RESTAURANT			= "restaurant";

	public static final String	CODE				= "code";

	public static final String	LIST_ERROR			= "listError";

	public static final String	LIST				= "list";

	public static final String	LOCATION			= "location";

	public static final String	COMPANY_GROUP		= "companyGroup";

	public static final String	AREA				= "area";

	public static final String	MENU				= "menu";

	public static final String	CITIES				= "cities";

	public static final String	VALUE				= "value";

	public static final String	QUANTITY			= "quantity";

	public static final String	TOPICS				= "topics";

	public static final String	CONTACT_OPTIONS		= "contactOptions";

	/**
	 * All lowercase, evaluationcriterias, unlike the camelCase keys around it; it matches the last
	 * path segment of IFoodRequest.RESTAURANT_EVALUATION_CRITERIAS.
	 */
	public static final String	EVALUATION_CRITERIAS	= "evaluationcriterias";

	public static final String	CUISINES			= "cuisines";

	public static final String	ORDER				= "order";

	public static final String	ORDER_LIST			= "orderList";

	public static final String	PAYMENT_OPTIONS		= "paymentOptions";

	public static final String	LOCATIONS			= "locations";

	public static final String	STATUS				= "status";

	public static final String	ACCOUNT				= "account";

	public static final String	ORDER_CHECKOUT		= "orderCheckout";

	/**
	 * TRANSACTION is transaction and TRANSACTION_ID below is transaction_id, so they are two
	 * distinct keys.
	 */
	public static final String	TRANSACTION			= "transaction";

	public static final String	TRACKING			= "tracking";

	public static final String	ORDER_DELIVERY_FEE	= "orderDeliveryFee";

	public static final String	DELIVERY_DATES		= "deliveryDates";

	public static final String	ORDER_RECEIPT		= "orderReceipt";

	public static final String	ORDER_EVALUATION	= "orderEvaluation";

	public static final String	PROMO_LIST			= "promoList";

	public static final String	DOMAIN				= "domain";

	/**
	 * OFFLINE_COUNT, ONLINE_COUNT and TRANSACTION_ID use snake_case values such as offline_count,
	 * so a key cannot be derived from its constant name by camelCasing.
	 */
	public static final String	OFFLINE_COUNT		= "offline_count";

	public static final String	ONLINE_COUNT		= "online_count";

	public static final String	BASE_TIME			= "baseTime";

	public static final String	TRANSACTION_ID		= "transaction_id";

	public static final String	GROUP				= "group";

	public static final String	CREDENTIAL			= "credential";

	public static final String	CONTACT				= "contact";

	/**
	 * Value is loginToken, which differs from Request.LOGIN_TOKEN, login_token, so the two
	 * constants are not interchangeable.
	 */
	public static final String	LOGIN_TOKEN			= "loginToken";

	public static final String	APP_CONFIGURATIONS	= "appConfigurations";

	public static final String	VERSION				= "version";

}
