/*
 * Builds HTTP requests for a remote web service, one public method per endpoint, each following
 * the same steps: append a fixed path to getUrl(), collect named parameters in a fresh HashMap,
 * and pass this agent, an HttpMethod, the URL and the map to getRequest. Methods that take model
 * objects convert them with JSONUtils.getJson and send the result under a single key, usually
 * ending in "Json". Every method reads the inherited autoExecute flag and calls execute only when
 * it is set, then returns the Request either way. Methods that read the inherited account field or
 * getLoginToken depend on that session state having been set earlier on the same agent.
 */
package com.miretec.webservice.client;

import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.contact.Bounce;
import com.miretec.webservice.model.contact.Contact;
import com.miretec.webservice.model.contact.RestaurantRequest;
import com.miretec.webservice.model.notification.StatusNotification;
import com.miretec.webservice.model.notification.Subscribe;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.OrderFilter;
import com.miretec.webservice.model.restaurant.OrderEvaluation;
import com.miretec.webservice.model.restaurant.RestaurantFilter;
import com.miretec.webservice.model.transaction.CreditCardTransaction;
import com.miretec.webservice.model.transaction.Transaction;
import com.miretec.webservice.server.HttpMethod;
import com.miretec.webservice.util.JSONUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Abstract, so it is only used through a subclass; every method returns the Request it built,
 * which lets a caller with autoExecute off decide itself when, or whether, to call execute.
 */
public abstract class IFoodAgent extends Agent {
    /**
     * The "app" parameter is the fixed string "A" on every call; only the version argument varies.
     */
    public Request validateVersion(String version) {
        // The path is appended verbatim, so a base URL that ends in a slash gives a doubled slash,
        // as in base "B/" becoming "B//app/version".
        String urlRequest = getUrl() + "/app/version";

        // A new map is created on each call, so parameters from one request never carry into
        // another; HashMap keeps no insertion order, so the order of the put calls below does not
        // matter.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("app", "A");
        map.put("version", version);

        // The current agent is passed along with the method, URL and parameters, so anything
        // getRequest needs from the agent comes from this same instance.
        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        // When autoExecute is false, execute is never called here and the returned request has not
        // been run by this method.
        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Sends an empty but non-null parameter map; the endpoint is selected by its path alone.
     */
    public Request appConfigurations() {
        String urlRequest = getUrl() + "/app/config";

        HashMap<String, Object> map = new HashMap<String, Object>();

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The whole values map is converted into one string under "values", so a map such as
     * {"screen": "home"} travels as a single parameter rather than as separate entries.
     */
    public Request track(String key, HashMap<String, String> values) {
        String urlRequest = getUrl() + "/app/track";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", key);
        map.put("values", JSONUtils.getJson(values));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    public Request citiesByState(String state) {
        String urlRequest = getUrl() + "/address/citiesByState";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("state", state);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The street number goes out under the key "number", not "streetNumber"; renaming the argument
     * does not change what the server receives.
     */
    public Request locationsByName(String address, String state, String city, String streetNumber) {
        String urlRequest = getUrl() + "/address/locationsByName";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("address", address);
        map.put("state", state);
        map.put("city", city);
        map.put("number",streetNumber);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Coordinates and radius are boxed Doubles and go into the map as given; HashMap accepts null
     * values, so a null radius is stored under "radius" and its handling is left to getRequest.
     */
    public Request locationsByLatLon(Double lat, Double lon, Double radius) {
        String urlRequest = getUrl() + "/address/locationsByLatLon";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("lat", lat);
        map.put("lon", lon);
        map.put("radius", radius);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Unlike locationsByName, this call sends the street number under the key "streetNumber".
     */
    public Request locationsByZipCode(String zipCode, String streetNumber, String address){
        String urlRequest = getUrl() + "/address/locationsByZipCode";
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("zipCode",zipCode);
        map.put("streetNumber", streetNumber);
        map.put("address",address);
        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The endpoint path is "genericLocationByLatLon" (singular Location) even though the method
     * name is plural.
     */
    public Request genericLocationsByLatLon(Double lat, Double lon, String city) {
        String urlRequest = getUrl() + "/address/genericLocationByLatLon";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("lat", lat);
        map.put("lon", lon);
        map.put("city", city);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Posts the credentials together with verificationCode; a null code is still stored in the map
     * under its key.
     */
    public Request login(String email, String password, String verificationCode) {
        String urlRequest = getUrl() + "/customer/login";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);
        map.put("password", password);
        map.put("verificationCode", verificationCode);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Takes the facebook id first and the email second, while the map keys name each value, so
     * swapping the arguments at a call site sends each value under the other key.
     */
    public Request loginWithFacebookId(String facebookId, String email) {
        String urlRequest = getUrl() + "/customer/loginfacebook";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);
        map.put("facebookId", facebookId);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The filter travels as one converted value under "filterJson"; the overload below adds
     * responseMode and trackMode on the same path.
     */
    public Request restaurantListWithFilter(RestaurantFilter filter) {
        String urlRequest = getUrl() + "/restaurant/list";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("filterJson", JSONUtils.getJson(filter));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Same path and method as the one-argument form; the two extra strings are added as separate
     * plain parameters next to "filterJson".
     */
    public Request restaurantListWithFilter(RestaurantFilter filter, String responseMode, String trackMode) {
        String urlRequest = getUrl() + "/restaurant/list";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("responseMode", responseMode);
        map.put("trackMode", trackMode);
        map.put("filterJson", JSONUtils.getJson(filter));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The restaurant id is an Integer sent under "id", whereas restaurantMenu sends a Long under
     * "restaurantId".
     */
    public Request restaurantById(Integer restaurantId) {
        String urlRequest = getUrl() + "/restaurant/get";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", restaurantId);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Sends the account under "accountJson"; saveAccount builds an identical map and differs only
     * in the path.
     */
    public Request createAccount(Account account) {
        String urlRequest = getUrl() + "/customer/account/add";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("accountJson", JSONUtils.getJson(account));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Same parameter shape as createAccount but posts to the save path; neither method adds email
     * or login token.
     */
    public Request saveAccount(Account account) {
        String urlRequest = getUrl() + "/customer/account/save";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("accountJson", JSONUtils.getJson(account));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Carries the same three credential parameters as login, posted to the account path instead of
     * the login path.
     */
    public Request getAccount(String email, String password, String verificationCode) {
        String urlRequest = getUrl() + "/customer/account/get";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);
        map.put("password", password);
        map.put("verificationCode", verificationCode);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Dereferences the inherited account field, so account must be non-null here or a
     * NullPointerException is thrown before any request is built.
     */
    public Request createPlace(Address address) {
        String urlRequest = getUrl() + "/customer/place/add";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("placeJson", JSONUtils.getJson(address));
        // Email and login token come from this agent's session state, not from the address
        // argument.
        map.put("email", account.getEmail());
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Takes no arguments; the list is scoped only by the session email and login token.
     */
    public Request placeList() {
        String urlRequest = getUrl() + "/customer/place/list";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", account.getEmail());
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Same parameters as createPlace, including the account precondition, posted to the save path.
     */
    public Request savePlace(Address address) {
        String urlRequest = getUrl() + "/customer/place/save";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("placeJson", JSONUtils.getJson(address));
        map.put("email", account.getEmail());
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * No parameters and no session data, so it can be called before login.
     */
    public Request contactOptions() {
        String urlRequest = getUrl() + "/customer/contactOptions";

        HashMap<String, Object> map = new HashMap<String, Object>();

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Sends a Long restaurantId with GET; nothing from the account is sent.
     */
    public Request restaurantMenu(Long restaurantId) {
        String urlRequest = getUrl() + "/restaurant/menu";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("restaurantId", restaurantId);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Sends only the converted order, with no email or login token.
     */
    public Request deliveryDates(Order order) {
        String urlRequest = getUrl() + "/restaurant/deliveryDates";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderJson", JSONUtils.getJson(order));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Only the address id and login token are sent; address must be non-null because getAddressId
     * is called on it, and the account field is not read.
     */
    public Request removePlace(Address address) {
        String urlRequest = getUrl() + "/customer/place/remove";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("placeId", address.getAddressId());
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Same parameters as removePlace, on the favorite path.
     */
    public Request setFavoritePlace(Address address) {
        String urlRequest = getUrl() + "/customer/place/favorite";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("placeId", address.getAddressId());
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Shares its path with getDeliveryFee; this version also sends the session email and login
     * token, so it requires a non-null account.
     */
    public Request deliveryFeeWithOrder(Order order) {
        String urlRequest = getUrl() + "/order/deliveryfee";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderJson", JSONUtils.getJson(order));
        map.put("email", account.getEmail());
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Uses this agent's account email and login token; checkOut below posts to the same path but
     * takes the email and token as arguments instead.
     */
    public Request checkout(Order order) {
        String urlRequest = getUrl() + "/order/checkout";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderJson", JSONUtils.getJson(order));
        map.put("email", account.getEmail());
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Marked deprecated; it sends the session credentials plus daysQty with GET.
     */
    @Deprecated
    public Request pendingOrders(Integer daysQty) {
        String urlRequest = getUrl() + "/order/pendingorders";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", account.getEmail());
        map.put("loginToken", getLoginToken());
        map.put("daysQty", daysQty);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Converts the order filter to one "orderFilterJson" value and adds the session email and
     * token; sent with GET.
     */
    public Request ordersList(OrderFilter orderFilter) {
        String urlRequest = getUrl() + "/order/list";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", account.getEmail());
        map.put("loginToken", getLoginToken());
        map.put("orderFilterJson", JSONUtils.getJson(orderFilter));

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Sends the evaluation and the login token but no email, so the account field is not read.
     */
    public Request evaluateOrder(OrderEvaluation orderEvaluation) {
        String urlRequest = getUrl() + "/order/evaluate";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderEvaluationJson", JSONUtils.getJson(orderEvaluation));
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Same shape as evaluateOrder but sends the converted order under "orderJson" on the
     * evaluation path.
     */
    public Request orderEvaluation(Order order) {
        String urlRequest = getUrl() + "/order/evaluation";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderJson", JSONUtils.getJson(order));
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Same parameters as ordersList, sent to the favorites path.
     */
    public Request favoritesOrders(OrderFilter orderFilter) {
        String urlRequest = getUrl() + "/order/favorites";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", account.getEmail());
        map.put("loginToken", getLoginToken());
        map.put("orderFilterJson", JSONUtils.getJson(orderFilter));

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * GET on the status path with the session credentials; privateOrderStatus uses the same path
     * with POST and different parameters.
     */
    public Request orderStatus(Long orderNumber) {
        String urlRequest = getUrl() + "/order/status";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", account.getEmail());
        map.put("loginToken", getLoginToken());
        map.put("orderNumber", orderNumber);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Uses the same "filterJson" key as restaurantListWithFilter, so one RestaurantFilter type
     * serves both endpoints.
     */
    public Request promos(RestaurantFilter restaurantFilter) {
        String urlRequest = getUrl() + "/restaurant/promos";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("filterJson", JSONUtils.getJson(restaurantFilter));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * A Long location id is the only parameter.
     */
    public Request cuisines(Long locationId) {
        String urlRequest = getUrl() + "/restaurant/cuisines";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("locationId", locationId);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * GET variant sending only "name"; the overload below hits the same path with POST.
     */
    public Request config(String configName) {
        String urlRequest = getUrl() + "/config/value";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", configName);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Posts the name with a restaurantId, so the same configuration path receives a second
     * parameter only in this overload.
     */
    public Request config(String name, Integer restaurantId) {
        String urlRequest = getUrl() + "/config/value";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("restaurantId", restaurantId);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Needs only the email; no session state is read.
     */
    public Request recoveryPassword(String email) {
        String urlRequest = getUrl() + "/customer/recovery";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The contact is sent under the generic key "json".
     */
    public Request contactUs(Contact contact) {
        String urlRequest = getUrl() + "/customer/contactUs";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("json", JSONUtils.getJson(contact));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The token argument is sent under the key "code", not "token".
     */
    public Request changePassword(String token, Long userId, String password) {
        String urlRequest = getUrl() + "/customer/account/changePassword";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("code", token);
        map.put("userId", userId);
        map.put("password", password);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The address is converted as a whole under "addressJson", while name, phone and reason stay
     * separate plain parameters.
     */
    public Request suggestRestaurant(Address address, String name, String phone, String reason) {
        String urlRequest = getUrl() + "/restaurant/suggest";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("addressJson", JSONUtils.getJson(address));
        map.put("name", name);
        map.put("phone", phone);
        map.put("reason", reason);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Same path as deliveryFeeWithOrder but sends only the order, so it does not need an account.
     */
    public Request getDeliveryFee(Order order) {
        String urlRequest = getUrl() + "/order/deliveryfee";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderJson", JSONUtils.getJson(order));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * No parameters; GET on the credit card status path.
     */
    public Request creditCardStatus() {
        String urlRequest = getUrl() + "/payment/creditcard/status";

        HashMap<String, Object> map = new HashMap<String, Object>();

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Takes email and login token explicitly, so it works whether or not the agent's account field
     * is set.
     */
    public Request checkOut(String email, Order order, String loginToken) {
        String urlRequest = getUrl() + "/order/checkout";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);
        map.put("orderJson", JSONUtils.getJson(order));
        map.put("loginToken", loginToken);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Integer restaurant id only, via GET.
     */
    public Request restaurantEvaluations(Integer restaurantId) {
        String urlRequest = getUrl() + "/restaurant/evaluations";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("restaurantId", restaurantId);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The clnId and pddId arguments are sent under those same key names next to restaurantId.
     */
    public Request restaurantEvaluationCriterias(Integer restaurantId, Long clnId, Long pddId) {
        String urlRequest = getUrl() + "/restaurant/evaluationcriterias";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("restaurantId", restaurantId);
        map.put("clnId", clnId);
        map.put("pddId", pddId);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Posts to the subscribe path with the converted Subscribe object under "subscribeJson".
     */
    public Request optOut(Subscribe subscribe) {
        String urlRequest = getUrl() + "/topic/subscribe";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("subscribeJson", JSONUtils.getJson(subscribe));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Email is taken from the argument, not from the account field.
     */
    public Request listTopic(String email) {
        String urlRequest = getUrl() + "/topic/list";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * A Long location id is the only parameter.
     */
    public Request paymentOptions(Long locationId) {
        String urlRequest = getUrl() + "/payment/paymentOptions";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("locationId", locationId);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Adds a "type" string that tells the server which Transaction class was converted, alongside
     * confirmNow.
     */
    public Request authorizeTransaction(Transaction transaction, Boolean confirmNow) {
        String urlRequest = getUrl() + "/transaction/authorize";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("transactionJson", JSONUtils.getJson(transaction));
        map.put("confirmNow", confirmNow);

        // Any instance of CreditCardTransaction or a subclass of it gets "CreditCardTransaction";
        // every other transaction, and also a null one since instanceof is false for null, gets
        // "Transaction".
        if (transaction instanceof CreditCardTransaction) {
            map.put("type", "CreditCardTransaction");
        } else {
            map.put("type", "Transaction");
        }

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Applies the same type rule as authorizeTransaction but sends no confirmNow flag.
     */
    public Request captureTransaction(Transaction transaction) {
        String urlRequest = getUrl() + "/transaction/capture";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("transactionJson", JSONUtils.getJson(transaction));

        if (transaction instanceof CreditCardTransaction) {
            map.put("type", "CreditCardTransaction");
        } else {
            map.put("type", "Transaction");
        }

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * A Long transaction id is the only parameter.
     */
    public Request getTransaction(Long transactionId) {
        String urlRequest = getUrl() + "/transaction/get";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("transactionId", transactionId);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Takes pddId before clnId; both are keyed by name, so only the argument order at the call
     * site matters.
     */
    public Request getOrder(Long pddId, Long clnId) {
        String urlRequest = getUrl() + "/order/get";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("pddId", pddId);
        map.put("clnId", clnId);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The accountId argument is sent under the key "clnId".
     */
    public Request createLoginToken(Long accountId, String type) {
        String urlRequest = getUrl() + "/api/login/createToken";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("clnId", accountId);
        map.put("type", type);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Validates the token passed in rather than the agent's own getLoginToken value.
     */
    public Request validateLoginToken(String loginToken) {
        String urlRequest = getUrl() + "/api/login/validateToken";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("loginToken", loginToken);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The given notification is converted and sent under "json" with GET.
     */
    public Request statusNotifications(StatusNotification last) {
        String urlRequest = getUrl() + "/business/notification/status";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("json", JSONUtils.getJson(last));

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The restaurant id is a String here, unlike the Integer or Long ids used by the other
     * restaurant calls.
     */
    public Request hashRestaurantUserAndPassword(String restaurantId) {
        String urlRequest = getUrl() + "/business/restaurant/hash";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("restaurantId", restaurantId);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The whole list is converted into one "jsonList" value, so an empty list is still sent as a
     * single parameter; attendOrder uses the same shape.
     */
    public Request cancelOrder(List<OrderFilter> list) {
        String urlRequest = getUrl() + "/order/cancel";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("jsonList", JSONUtils.getJson(list));

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Same parameters as cancelOrder, sent to the attend path.
     */
    public Request attendOrder(List<OrderFilter> list) {
        String urlRequest = getUrl() + "/order/attend";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("jsonList", JSONUtils.getJson(list));

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * POST on the same path as orderStatus, identifying the customer by customerId instead of the
     * session email and token.
     */
    public Request privateOrderStatus(Long orderNumber, Long customerId, Boolean fakeStatus) {
        String urlRequest = getUrl() + "/order/status";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("customerId", customerId);
        map.put("orderNumber", orderNumber);
        map.put("fakeStatus", fakeStatus);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Only the order number is sent, with POST.
     */
    public Request privateOrderTracking(Long orderNumber) {
        String urlRequest = getUrl() + "/order/orderTracking";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderNumber", orderNumber);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Same shape as statusNotifications but on the communication status path.
     */
    public Request completeCommunicationStatus(StatusNotification status) {
        String urlRequest = getUrl() + "/business/communication/status";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("json", JSONUtils.getJson(status));

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The bounce list is converted as a whole under "jsonList".
     */
    public Request newsletterBounce(List<Bounce> list) {
        String urlRequest = getUrl() + "/business/bounce";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("jsonList", JSONUtils.getJson(list));

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The report type string is the only parameter.
     */
    public Request smsOrderReport(String reportType) {
        String urlRequest = getUrl() + "/business/report/order";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("reportType", reportType);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * The request object is converted under "jsonRestaurant".
     */
    public Request requestRestaurant(RestaurantRequest restaurant) {
        String urlRequest = getUrl() + "/restaurant/request";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("jsonRestaurant", JSONUtils.getJson(restaurant));

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * groupByUrl and groupByDomain each post a single string under a key matching their path
     * segment.
     */
    public Request groupByUrl(String url) {
        String urlRequest = getUrl() + "/group/url";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("url", url);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    public Request groupByDomain(String domain) {
        String urlRequest = getUrl() + "/group/domain";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("domain", domain);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Posts the group string on the business restaurants path.
     */
    public Request getRestaurantsByGroup(String group) {
        String urlRequest = getUrl() + "/business/restaurants";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("group", group);

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Posts an empty parameter map; the path alone selects the endpoint.
     */
    public Request getGroups() {
        String urlRequest = getUrl() + "/business/groups";

        HashMap<String, Object> map = new HashMap<String, Object>();

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Both this and getDomain send only "domain", differing in their path.
     */
    public Request getAPICredentialByDomain(String domain) {
        String urlRequest = getUrl() + "/api/credential";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("domain", domain);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    public Request getDomain(String domain) {
        String urlRequest = getUrl() + "/api/domain";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("domain", domain);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Only the extension is sent; insertPhoneCall below sends it together with three more Integer
     * fields.
     */
    public Request deletePhoneCall(Integer extension) {
        String urlRequest = getUrl() + "/phonecalls/delete";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("extension", extension);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * All four values are Integers, each sent under its own key with GET.
     */
    public Request insertPhoneCall(Integer areaCode, Integer telephone, Integer service, Integer extension) {
        String urlRequest = getUrl() + "/phonecalls/insert";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("areaCode", areaCode);
        map.put("telephone", telephone);
        map.put("service", service);
        map.put("extension", extension);

        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }

    /**
     * Sends the login token but no email, so the account field is not read; favorite is a Boolean
     * and may also be null.
     */
    public Request favoriteOrder(Long orderId, Boolean favorite) {
        String urlRequest = getUrl() + "/order/favorite";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("favorite", favorite);
        map.put("loginToken", getLoginToken());

        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        if (autoExecute)
            request.execute();

        return request;
    }
}
