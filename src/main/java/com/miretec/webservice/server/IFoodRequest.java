/*
 * Assembles full endpoint paths by joining an IFoodController group prefix to an action segment,
 * grouped under origin comments. Every operand is a static final String literal, so each value is
 * a compile-time constant that Java inlines into the code that reads it. Editing a path here
 * therefore reaches other classes only after they are recompiled, and the values can also serve in
 * annotations and switch labels. The class extends Request, so the encoding and session key names
 * are reachable through it as well.
 */
package com.miretec.webservice.server;

public class IFoodRequest extends Request {

	// ORIGIN: API
	public static final String	API_LOGIN_CREATETOKEN			= IFoodController.API + "/login/createToken";

	public static final String	API_LOGIN_VALIDATETOKEN			= IFoodController.API + "/login/validateToken";

	public static final String	API_CREDENTIAL					= IFoodController.API + "/credential";

	public static final String	API_DOMAIN						= IFoodController.API + "/domain";

	// ORIGIN: CUSTOMER
	public static final String	CUSTOMER_RECOVERYPASSWORD		= IFoodController.CUSTOMER + "/recovery";

	/**
	 * Several customer paths add an /account level, as in /customer/account/changePassword, while
	 * the recovery, login and contact paths stay one level deep.
	 */
	public static final String	CUSTOMER_CHANGE_PASSWORD		= IFoodController.CUSTOMER + "/account/changePassword";

	public static final String	CUSTOMER_CONTACT_OPTIONS		= IFoodController.CUSTOMER + "/contactOptions";

	public static final String	CUSTOMER_CONTACT_US				= IFoodController.CUSTOMER + "/contactUs";

	public static final String	CUSTOMER_GET					= IFoodController.CUSTOMER + "/account/get";

	public static final String	CUSTOMER_LOGIN					= IFoodController.CUSTOMER + "/login";

	public static final String	CUSTOMER_LOGINFACEBOOK			= IFoodController.CUSTOMER + "/loginfacebook";

	public static final String	CUSTOMER_REGISTER				= IFoodController.CUSTOMER + "/account/add";

	public static final String	CUSTOMER_SAVE					= IFoodController.CUSTOMER + "/account/save";

	/**
	 * Place paths share /customer/place and differ only in the last segment, for example
	 * /customer/place/favorite.
	 */
	public static final String	CUSTOMER_PLACE_LIST				= IFoodController.CUSTOMER + "/place/list";

	public static final String	CUSTOMER_PLACE_ADD				= IFoodController.CUSTOMER + "/place/add";

	public static final String	CUSTOMER_PLACE_SAVE				= IFoodController.CUSTOMER + "/place/save";

	public static final String	CUSTOMER_PLACE_REMOVE			= IFoodController.CUSTOMER + "/place/remove";

	public static final String	CUSTOMER_PLACE_FAVORITE			= IFoodController.CUSTOMER + "/place/favorite";

	// ORIGIN: ORDER
	public static final String	ORDER_DELIVERYFEE				= IFoodController.ORDER + "/deliveryfee";

	public static final String	ORDER_CHECKOUT					= IFoodController.ORDER + "/checkout";

	public static final String	ORDER_EVALUATE					= IFoodController.ORDER + "/evaluate";

	/**
	 * Resolves to /order/list, not to a segment matching the constant name.
	 */
	public static final String	ORDER_ORDERSLIST				= IFoodController.ORDER + "/list";

	public static final String	ORDER_PENDINGORDERS				= IFoodController.ORDER + "/pendingorders";

	public static final String	ORDER_STATUS					= IFoodController.ORDER + "/status";

	public static final String	ORDER_GET						= IFoodController.ORDER + "/get";

	public static final String	ORDER_ATTEND					= IFoodController.ORDER + "/attend";

	public static final String	ORDER_CANCEL					= IFoodController.ORDER + "/cancel";

	/**
	 * ORDER_EVALUATE gives /order/evaluate and this gives /order/evaluation; the two differ only
	 * in the suffix of the last segment, so refer to the constant rather than typing the path.
	 */
	public static final String	ORDER_EVALUATION				= IFoodController.ORDER + "/evaluation";

	/**
	 * Resolves to /order/favorites, which differs from the /order/favorite path below by one
	 * trailing letter.
	 */
	public static final String	ORDER_FAVORITESORDERS			= IFoodController.ORDER + "/favorites";

	public static final String	ORDER_FAVORITE					= IFoodController.ORDER + "/favorite";

	public static final String	ORDER_TRACKING					= IFoodController.ORDER + "/orderTracking";

	/**
	 * Listed with the order paths but built on the INTEGRATOR prefix, giving /integrator/order,
	 * which MODIFIED_ORDERS and UPDATE_ORDER_STATUS extend.
	 */
	public static final String	ORDER_FROM_CODE					= IFoodController.INTEGRATOR + "/order";

	// ORIGIN: RESTAURANT
	public static final String	RESTAURANT_GET					= IFoodController.RESTAURANT + "/get";

	public static final String	RESTAURANT_MENU					= IFoodController.RESTAURANT + "/menu";

	public static final String	RESTAURANT_REQUEST				= IFoodController.RESTAURANT + "/request";

	public static final String	RESTAURANT_LIST					= IFoodController.RESTAURANT + "/list";

	public static final String	RESTAURANT_EVALUATIONS			= IFoodController.RESTAURANT + "/evaluations";

	public static final String	RESTAURANT_EVALUATION_CRITERIAS	= IFoodController.RESTAURANT + "/evaluationcriterias";

	public static final String	RESTAURANT_CUISINES				= IFoodController.RESTAURANT + "/cuisines";

	public static final String	RESTAURANT_SUGGEST				= IFoodController.RESTAURANT + "/suggest";

	public static final String	RESTAURANT_DELIVERY_DATES		= IFoodController.RESTAURANT + "/deliveryDates";

	public static final String	RESTAURANT_PROMOS				= IFoodController.RESTAURANT + "/promos";

	// ORIGIN: ADDRESS
	public static final String	ADDRESS_LOCATIONSBYLATLON		= IFoodController.ADDRESS + "/locationsByLatLon";

	public static final String	ADDRESS_LOCATIONSBYZIPCODE		= IFoodController.ADDRESS + "/locationsByZipCode";

	public static final String	ADDRESS_LOCATIONSBYNAME			= IFoodController.ADDRESS + "/locationsByName";

	public static final String	ADDRESS_GENERICLOCATION			= IFoodController.ADDRESS + "/genericLocationByLatLon";

	public static final String	ADDRESS_CITIESBYSTATE			= IFoodController.ADDRESS + "/citiesByState";

	// ORIGIN: CONFIG
	public static final String	CONFIG_VALUE					= IFoodController.CONFIG + "/value";

	// ORIGIN: PAYMENT
	public static final String	PAYMENT_OPTIONS					= IFoodController.PAYMENT + "/paymentOptions";

	/**
	 * Nests one level deeper than the payment options path, as /payment/creditcard/status.
	 */
	public static final String	PAYMENT_CREDITCARD_STATUS		= IFoodController.PAYMENT + "/creditcard/status";

	// ORIGIN: TOPIC
	public static final String	TOPIC_SUBSCRIBE					= IFoodController.TOPIC + "/subscribe";

	public static final String	TOPIC_LIST						= IFoodController.TOPIC + "/list";

	// ORIGIN:VERSION
	public static final String	CHECK_INTEGRATOR_VERSION		= IFoodController.INTEGRATOR + "/version";

	// ORIGIN:AUTH
	public static final String	AUTH_SG							= IFoodController.INTEGRATOR + "/user/auth";

	// ORIGIN:MODIFIED_ORDERS
	public static final String	MODIFIED_ORDERS					= IFoodController.INTEGRATOR + "/order/modified";

	// ORIGIN:UPDATE_RESTAURANT_AREAS
	public static final String	UPDATE_RESTAURANT_AREAS			= IFoodController.INTEGRATOR + "/restaurant/area/update";

	// ORIGIN:UPDATE_ORDER_STATUS
	public static final String	UPDATE_ORDER_STATUS				= IFoodController.INTEGRATOR + "/order/status/update";

	// ORIGIN:UPDATE_RESTAURANT_MENU
	public static final String	UPDATE_RESTAURANT_MENU			= IFoodController.INTEGRATOR + "/restaurant/menu/update";

	/**
	 * Resolves to /integrator/restaurant/update; the area and menu updates instead insert their
	 * own segment before /update.
	 */
	public static final String	UPDATE_RESTAURANT				= IFoodController.INTEGRATOR + "/restaurant/update";

	// ORIGIN: APP
	public static final String	VERSION							= IFoodController.APP + "/version";

	public static final String	TRACK							= IFoodController.APP + "/track";

	/**
	 * Resolves to /app/config, separate from CONFIG_VALUE at /config/value under the CONFIG
	 * prefix.
	 */
	public static final String	APP_CONFIGURATIONS				= IFoodController.APP + "/config";

	// ORIGIN: AUTHORIZATION APP
	public static final String	PHONECALLS_INSERT				= IFoodController.PHONECALLS + "/insert";

	public static final String	PHONECALLS_DELETE				= IFoodController.PHONECALLS + "/delete";

	// ORIGIN: TRANSACTION
	public static final String	TRANSACTION_AUTHORIZE			= IFoodController.TRANSACTION + "/authorize";

	public static final String	TRANSACTION_CAPTURE				= IFoodController.TRANSACTION + "/capture";

	public static final String	TRANSACTION_GET					= IFoodController.TRANSACTION + "/get";

	// ORIGIN: GROUP
	public static final String	GROUP_BY_URL					= IFoodController.GROUP + "/url";

	public static final String	GROUP_BY_DOMAIN					= IFoodController.GROUP + "/domain";

	// ORIGIN: BUSINESS
	public static final String	BUSINESS_COMMUNICATION_STATUS	= IFoodController.BUSINESS + "/communication/status";

	/**
	 * Resolves to /business/bounce; the path has no newsletter segment.
	 */
	public static final String	BUSINESS_NEWSLETTER_BOUNCE		= IFoodController.BUSINESS + "/bounce";

	/**
	 * Resolves to /business/restaurant/hash, while the next constant resolves to
	 * /business/notification/status.
	 */
	public static final String	BUSINESS_NOTIFICATION_RESTAURANT_HASH	= IFoodController.BUSINESS + "/restaurant/hash";

	public static final String	BUSINESS_NOTIFICATION_STATUS	= IFoodController.BUSINESS + "/notification/status";
	
	public static final String	BUSINESS_REPORT_ORDER			= IFoodController.BUSINESS + "/report/order";

	public static final String	BUSINESS_RESTAURANTS			= IFoodController.BUSINESS + "/restaurants";
	
	public static final String	BUSINESS_GROUPS					= IFoodController.BUSINESS + "/groups";
	
}
