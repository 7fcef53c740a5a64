/*
 * Builds requests for the integrator endpoints under getUrl(): reading changed orders or one order
 * by code, updating an order's status, logging in, checking the app version, and sending
 * restaurant data, menus and delivery areas. Each endpoint method follows the same pattern: it
 * collects parameters in a HashMap, adds the stored login token to every call except loginInterno,
 * passes the map to getRequest with this agent, and runs the request at once only when autoExecute
 * is TRUE. The two tokens live in plain fields, so they last only as long as this instance.
 */
package com.miretec.webservice.client;

import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.server.HttpMethod;
import com.miretec.webservice.util.JSONUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public abstract class IFoodAgentIntegrator extends IFoodAgent {

	/**
	 * Sent as the loginToken parameter by every endpoint except loginInterno. While it is null,
	 * the key is still sent, and Request's query builder writes it as loginToken= with an empty
	 * value.
	 */
	private String loginToken;

	/**
	 * Request reads this to send a session_token header. Request also replaces it through
	 * saveSessionToken when a 200 response carries a different, non-empty session_token cookie.
	 */
	private String sessionToken;

	/**
	 * Protected so subclasses can read them. In this class they are set only by the constructor.
	 */
	protected String securityKey;

	protected String accessKey;

	/**
	 * Stores both keys as given, without checking them, so null values are accepted.
	 */
	protected IFoodAgentIntegrator(String securityKey, String accessKey) {
		this.securityKey = securityKey;
		this.accessKey = accessKey;
	}

	@Override
	public void saveSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	@Override
	public String getSessionToken() {
		return this.sessionToken;
	}

	@Override
	public void saveLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	@Override
	public String getLoginToken() {
		return this.loginToken;
	}

	/**
	 * Asks for orders changed after since. A null since still adds the key, which is then sent
	 * with an empty value.
	 */
	public Request modifiedOrders(Long usrId, Long since) {

		String urlRequest = getUrl() + "/integrator/order/modified";

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("since", since);
		map.put("loginToken", this.getLoginToken());

		Request request = getRequest(this, HttpMethod.GET, urlRequest, map);
		// The Boolean check treats null the same as FALSE. In either case the request is only
		// returned, so the caller can attach listeners and then call execute or executeSync.
		if (this.autoExecute != null && this.autoExecute == true) {
			request.execute();
		}

		return request;
	}

	/**
	 * Fetches one order by its code using GET, so both code and loginToken travel in the URL
	 * query.
	 */
	public Request getOrderFromCode(String code) {
		String urlRequest = getUrl() + "/integrator/order";

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("loginToken", this.getLoginToken());

		Request request = getRequest(this, HttpMethod.GET, urlRequest, map);
		if (this.autoExecute != null && this.autoExecute == true) {
			request.execute();
		}

		return request;
	}

	public Request updateOrderStatus(String code, String status, String message) {

		// Uses GET, so code, status, message and loginToken are URL-encoded into the query string.
		// For example, spaces in message are sent as +.
		String urlRequest = getUrl() + "/integrator/order/status/update";

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		// restId is sent on every call with no value, which appears in the query as restId= with
		// nothing after it.
		map.put("restId", null);
		map.put("status", status);
		map.put("message", message);
		map.put("loginToken", this.getLoginToken());

		Request request = getRequest(this, HttpMethod.GET, urlRequest, map);
		if (this.autoExecute != null && this.autoExecute == true) {
			request.execute();
		}

		return request;
	}

	/**
	 * Chamada que deverá fazer o login do usuário.
	 */
	public Request loginInterno(String user, String password) {

		// POST sends email and password in the form body rather than the URL, and no loginToken is
		// added to this call.
		String urlRequest = getUrl() + "/integrator/user/auth";

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("email", user);
		map.put("password", password);

		Request request = getRequest(this, HttpMethod.POST, urlRequest, map);
		if (this.autoExecute != null && this.autoExecute == true) {
			request.execute();
		}
		return request;
	}

	@Override
	public Request validateVersion(String version) {

		String urlRequest = getUrl() + "/integrator/version";

		HashMap<String, Object> map = new HashMap<String, Object>();
		// app is fixed to "C" for every version check, alongside the caller's version string.
		map.put("app", "C");
		map.put("version", version);
		map.put("loginToken", this.getLoginToken());

		Request request = getRequest(this, HttpMethod.GET, urlRequest, map);
		if (this.autoExecute != null && this.autoExecute == true) {
			request.execute();
		}

		return request;
	}

	@Override
	String getLoginURL() {
		// Returns the same endpoint that loginInterno posts to.
		return getUrl() + "/integrator/user/auth";
	}


	public Request updateRestaurant(List<Restaurant> listRestaurants) {

		String urlRequest = getUrl()+"/integrator/restaurant/update";

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The whole list is serialized into one JSON string parameter, and POST places it in the
		// form body.
		map.put("listRestaurantsJSON", JSONUtils.getJson(listRestaurants));
		map.put("loginToken",this.getLoginToken());

		Request request = this.getRequest(this, HttpMethod.POST, urlRequest, map);
		if(this.autoExecute!=null && this.autoExecute==true)
			request.execute();

		return request;
	}

	public Request updateRestaurantMenu(List<CategoryMenu> listCategories, Integer restaurantId, String restaurantPOSCode) {

		String urlRequest = getUrl()+"/integrator/restaurant/menu/update";

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The restaurant is identified by both restaurantId and restaurantPOSCode. A null value
		// still sends its key, with an empty value.
		map.put("listCategoriesJSON", JSONUtils.getJson(listCategories));
		map.put("restaurantId", restaurantId);
		map.put("restaurantPOSCode", restaurantPOSCode);
		map.put("loginToken",this.getLoginToken());

		Request request = this.getRequest(this, HttpMethod.POST, urlRequest, map);
		if(this.autoExecute!=null && this.autoExecute==true)
			request.execute();

		return request;
	}

	public Request updateRestaurantAreas(List<Location> listLocations,Integer restaurantId, String restaurantPOSCode,BigDecimal deliveryFee,Integer deliveryTime) {

		String urlRequest = getUrl()+"/integrator/restaurant/area/update";

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("listLocationsJSON", JSONUtils.getJson(listLocations));
		map.put("restaurantId", restaurantId);
		map.put("restaurantPOSCode", restaurantPOSCode);
		// The BigDecimal is sent through String.valueOf, so a fee of 5.50 goes out as 5.50.
		map.put("deliveryFee", deliveryFee);
		map.put("deliveryTime", deliveryTime);
		map.put("loginToken",this.getLoginToken());

		Request request = this.getRequest(this, HttpMethod.POST, urlRequest, map);
		if(this.autoExecute!=null && this.autoExecute==true)
			request.execute();

		return request;
	}
}
