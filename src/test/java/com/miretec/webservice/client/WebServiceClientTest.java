/*
 * Runs the client library's agents against the local server that WithStubServer starts: a customer
 * WSAgent, an IFoodAgentIntegrator for the kitchen and a DiskcookAgent for the courier. Replies
 * are read through JSONUtils.getDataKey and getDataListKey, which map a named data entry to a
 * model class. The agents built by customer() and integrator() record each request path in paths,
 * so tests can check the order of login retries. Alerts collects onAlert titles and messages. The
 * last test parses models straight from JSON to check totals, equality and price adjustment.
 */
package com.miretec.webservice.client;

import static com.miretec.webservice.util.JSONUtils.getDataKey;
import static com.miretec.webservice.util.JSONUtils.getDataListKey;
import static br.com.solvovia.ifood.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import br.com.solvovia.ifood.webservice.WSAgent;

import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.delivery.DeliveryOrder;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.RestaurantOrder;
import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.server.HttpMethod;
import com.miretec.webservice.util.JSONUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.WithStubServer;

/** The web service client library as callers use it, against the stub server (stubs/stubserver/data.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceClientTest extends WithStubServer {
	private static final String EMAIL = "cliente@exemplo.com.br", KITCHEN = "cozinha@bellanapoli.com.br";
	private Application app;
	/** The paths (under ws.url) the agents built requests for, in order. */
	private final List<String> paths = new ArrayList<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void customerIntegratorAndCourierReachTheirPathsAndReadTheReplies() throws Exception {
		WSAgent customer = customer("senha123");
		// Logging in with the right password returns the account under "account" and leaves a
		// session token on the agent.
		JSONResponse login = customer.login(EMAIL, "senha123", null).executeSync();
		assertEquals("Cliente Teste", getDataKey("account", Account.class, login.getData()).getName());
		assertNotNull(customer.getSessionToken());
		// No login token yet: the place list makes the agent log in with its account and retry.
		List<Address> places = getDataListKey("placeList", Address.class, customer.placeList().executeSync().getData());
		assertEquals("Casa", places.get(0).getAlias());
		// After the retried call the agent holds a login token it did not have before.
		assertNotNull(customer.getLoginToken());
		assertTrue(getDataListKey("cities", String.class, customer.citiesByState("SP").executeSync().getData()).contains("Campinas"));
		// A GET url that already has a query gets its params after "&".
		Request cities = customer.getRequest(customer, HttpMethod.GET, customer.getUrl() + "/address/citiesByState?country=BR", Map.<String, Object>of("state", "SP"));
		assertTrue(getDataListKey("cities", String.class, cities.executeSync().getData()).contains("Campinas"));
		// Restaurant 1's menu opens with the Pizzas category.
		assertEquals("Pizzas", getDataListKey("menu", CategoryMenu.class, customer.restaurantMenu(1L).executeSync().getData()).get(0).getName());
		// checkout builds the order from JSON and fails the test unless the reply code is 00.
		Order pizza = checkout(customer, 1, "103", "24.90");

		IFoodAgentIntegrator kitchen = integrator();
		// The kitchen finds the customer's order by its integration code, the link between the two
		// sides.
		Order seen = getDataKey("order", Order.class, kitchen.getOrderFromCode(pizza.getIntegrationCode()).executeSync().getData());
		assertEquals(pizza.getNumber(), seen.getNumber());
		// Code 00 means accepted, and the customer then sees CFM as the order's first status code.
		assertEquals("00", kitchen.updateOrderStatus(pizza.getIntegrationCode(), "CFM", "Saindo do forno").executeSync().getCode());
		assertEquals("CFM", status(customer, pizza));

		Order sushi = checkout(customer, 2, "302", "109.90");
		DiskcookAgent courier = courier();
		DeliveryOrder delivery = null;
		// The courier's list is scanned for the delivery whose order number matches the sushi
		// order.
		for (DeliveryOrder d : deliveries(courier))
			if (d.getOrder().getNumber().equals(sushi.getNumber()))
				delivery = d;
		// notifyReceipt echoes the delivery's id under orderReceipt.
		assertEquals(delivery.getId(), getDataKey("orderReceipt", DeliveryOrder.class, courier.notifyReceipt(delivery.getId()).executeSync().getData()).getId());
		// Once its receipt is noted, the delivery no longer appears in the unsynchronized list.
		for (DeliveryOrder d : deliveries(courier))
			assertNotEquals(delivery.getId(), d.getId());
		delivery.setStatus(DeliveryOrder.Status.ENT);
		// Updating with status ENT returns the order with that status.
		assertEquals(DeliveryOrder.Status.ENT, getDataKey("order", DeliveryOrder.class, courier.updateDeliveryOrder(delivery).executeSync().getData()).getStatus());
		// The customer's view of the same order then shows CON, not ENT.
		assertEquals("CON", status(customer, sushi));
	}

	@Test
	public void expiredLoginTokenIsRenewedByALoginAndRetriedEveryTime() throws Exception {
		WSAgent customer = customer("senha123");
		// Seeds a login token that the server treats as expired.
		customer.saveLoginToken("expirado");
		JSONResponse list = customer.ordersList(null).executeSync();
		assertNotNull(getDataListKey("orderList", Order.class, list.getData()));
		assertNotEquals("expirado", customer.getLoginToken());
		// The paths show one failed call, one login, then one retry.
		assertEquals(List.of("/order/list", "/customer/login", "/order/list"), paths);

		// The app's own path (execute) on the same agent: every expiry is recovered, not only the first three.
		for (int i = 0; i < 5; i++) {
			// The token is reset each round, so each of the five executes meets an expired token.
			customer.saveLoginToken("expirado");
			final Alerts alerts = new Alerts();
			final AtomicReference<JSONResponse> reply = new AtomicReference<JSONResponse>();
			Request orders = customer.ordersList(null);
			// Any onAlert call would mean the expiry reached the user instead of being recovered.
			orders.setOnRequestListener(alerts);
			orders.setOnResponseListener(new ResponseListener() {
				@Override
				public void onResponse(JSONResponse response) {
					reply.set(response);
				}
			});
			// execute does not return the reply, so the loop waits until there is either a reply
			// or an alert.
			orders.execute();
			waitFor(() -> reply.get() != null || !alerts.titles.isEmpty());
			// No alert and a 00 code show that this round recovered.
			assertEquals(List.of(), alerts.titles);
			assertEquals("00", reply.get().getCode());
		}
	}

	@Test
	public void refusedLoginsAndUnknownPathsAlertTheirReason() throws Exception {
		// The agent's stored account has the wrong password too, so any automatic re-login fails
		// as well.
		WSAgent customer = customer("senha errada");
		Alerts alerts = new Alerts();
		Request login = customer.login(EMAIL, "senha errada", null);
		login.setOnRequestListener(alerts);
		// A refused login gives code 01 and raises the first alert.
		assertEquals("01", login.executeSync().getCode());
		// A re-login with the wrong password gives up at once and keeps no login token.
		Request place = customer.createPlace(JSONUtils.getMapper().readValue("{\"location\":{\"locationId\":2},\"streetNumber\":10}", Address.class));
		place.setOnRequestListener(alerts);
		// executeSync returns null when the request gives up after the failed re-login.
		assertNull(place.executeSync());
		assertNull(customer.getLoginToken());
		// getRequest can reach any path, and this one is not on the server.
		Request unknown = customer.getRequest(customer, HttpMethod.GET, customer.getUrl() + "/restaurant/nenhum", new HashMap<String, Object>());
		unknown.setOnRequestListener(alerts);
		// The HTTP status becomes the reply code, here 404, and raises the third alert.
		assertEquals("404", unknown.executeSync().getCode());
		// One alert per failure, in order: the refused login, the failed re-login, the 404.
		assertEquals(List.of("Erro", "Usuário Inválido", "Falha"), alerts.titles);
		// The leading space is part of the message.
		assertEquals(" E-mail ou senha inválidos", alerts.messages.get(0));
		assertTrue(alerts.messages.get(2).contains("404"));
	}

	@Test
	public void expiredSessionIsRenewedWithTheKeysAndUnknownKeysAreRefused() throws Exception {
		// The anonymous subclass changes only the access key and keeps the rest of WSAgent.
		WSAgent stranger = new WSAgent(app) {
			@Override
			public String getAccessKey() {
				return "chave-desconhecida";
			}
		};
		JSONResponse refused = stranger.contactOptions().executeSync();
		// An unknown key is refused with code 01, and the agent keeps no session token.
		assertEquals("01", refused.getCode());
		assertEquals("Erro: Chave de acesso inválida", refused.getMessage());
		assertNull(stranger.getSessionToken());

		WSAgent customer = customer("senha123");
		// Seeds a stale session token that should be replaced.
		customer.saveSessionToken("sessao-antiga");
		// cuisines still succeeds, so the agent renewed the session and retried.
		assertEquals("Pizza", getDataListKey("cuisines", Map.class, customer.cuisines(1L).executeSync().getData()).get(0).get("name"));
		assertNotNull(customer.getSessionToken());
		assertNotEquals("sessao-antiga", customer.getSessionToken());
	}

	@Test
	public void ordersItemsAndRestaurantsReadTheirOrdinaryGaps() throws Exception {
		// Two restaurant orders, one with no items; the other has one item with unit price 20,
		// discount 2 and qty 2.
		Order order = JSONUtils.getMapper().readValue("{\"number\":7,\"restaurantOrder\":[{\"itens\":[]},"
				+ "{\"itens\":[{\"code\":\"103\",\"unitPrice\":20,\"discount\":2,\"qty\":2}]}]}", Order.class);
		// (20 − 2) × 2 = 36 for the items and 2 × 2 = 4 in discounts; the empty restaurant order
		// adds nothing.
		assertEquals(new BigDecimal(36), order.getTotalItens());
		assertEquals(new BigDecimal(4), order.getTotalDiscounts());
		// A parsed order is not equal to a fresh one, so equals looks at content.
		assertNotEquals(new Order(), order);
		order.setRestaurantOrder(new ArrayList<RestaurantOrder>());
		// An empty restaurant-order list makes isEmpty true, and addItem on that empty list makes
		// the order non-empty.
		assertTrue(order.isEmpty());
		order.addItem(new ItemOrder());
		assertFalse(order.isEmpty());

		// The note ends in a space, and equality must hold with that space kept as parsed.
		String note = "{\"code\":\"103\",\"obs\":\"sem cebola \"}", plain = "{\"code\":\"103\"}";
		// Two parses of the same JSON are equal, so ItemOrder compares by value.
		assertEquals(item(note), item(note));
		// Two choices with one garnish each, priced 30.10 and 40.50.
		ItemOrder halves = item("{\"code\":\"103\",\"choices\":[{\"code\":\"SBR\",\"garnishItens\":[{\"code\":\"1\",\"unitPrice\":30.10,\"qty\":1}]},"
				+ "{\"code\":\"SBR2\",\"garnishItens\":[{\"code\":\"2\",\"unitPrice\":40.50,\"qty\":1}]}]}");
		assertNotEquals(halves, item(plain));
		halves.adjustForMoreExpensivePart();
		// The cheaper part gets 40.50 − 30.10 as its addition. BigDecimal.equals also compares
		// scale, so the result must come out as 10.4 and not 10.40.
		assertEquals(new BigDecimal("10.4"), halves.getChoices().get(0).getGarnishItens().get(0).getAddition());

		Restaurant noState = JSONUtils.getMapper().readValue("{\"name\":\"Bella Napoli\",\"address\":{\"location\":{\"city\":\"Campinas\",\"district\":\"Centro\"}}}", Restaurant.class);
		// A location with a city and a district but no state still parses, and getSiteUrl returns
		// null.
		assertNull(noState.getSiteUrl());
	}

	private static ItemOrder item(String json) throws Exception {
		return JSONUtils.getMapper().readValue(json, ItemOrder.class);
	}

	private WSAgent customer(String password) {
		WSAgent agent = new WSAgent(app) {
			@Override
			public Request getRequest(Agent wsAgent, HttpMethod httpMethod, String url, Map<String, Object> params) {
				// Records the part of each URL after getUrl(), then builds the request as usual.
				paths.add(url.substring(getUrl().length()));
				return super.getRequest(wsAgent, httpMethod, url, params);
			}
		};
		// This account is what the agent logs in with when a call needs a login token.
		agent.setAccount(account(EMAIL, password));
		return agent;
	}

	private IFoodAgentIntegrator integrator() {
		IFoodAgentIntegrator agent = new IFoodAgentIntegrator("dev-secret-key", "dev-access-key") {
			@Override
			public String getUrl() {
				// The integrator and the courier read the server URL from the ws.url system
				// property.
				return System.getProperty("ws.url");
			}

			@Override
			public String getAccessKey() {
				return accessKey;
			}

			@Override
			public String getSecretKey() {
				return securityKey;
			}

			@Override
			public Request getRequest(Agent wsAgent, HttpMethod httpMethod, String url, Map<String, Object> params) {
				paths.add(url.substring(getUrl().length()));
				return super.getRequest(wsAgent, httpMethod, url, params);
			}
		};
		// The kitchen logs in with its own account.
		agent.setAccount(account(KITCHEN, "pizza123"));
		return agent;
	}

	private DiskcookAgent courier() {
		return new DiskcookAgentAndroid(app) {
			@Override
			public String getUrl() {
				return System.getProperty("ws.url");
			}

			@Override
			public String getAccessKey() {
				return "dev-access-key";
			}

			@Override
			public String getSecretKey() {
				return "dev-secret-key";
			}
		};
	}

	private static Account account(String email, String password) {
		Account account = new Account();
		account.setEmail(email);
		account.setPassword(password);
		return account;
	}

	/** Checks out one item paid in cash, delivered to the customer's place at location 1. */
	private static Order checkout(WSAgent customer, int restaurantId, String item, String price) throws Exception {
		// The restaurant id, item code and unit price come from the arguments, with quantity 1 and
		// payment option DIN.
		Order order = JSONUtils.getMapper().readValue("{\"address\":{\"addressId\":1,\"streetNumber\":1000,\"location\":{\"locationId\":1}},"
				+ "\"restaurantOrder\":[{\"restaurant\":{\"restaurantId\":" + restaurantId + "},\"itens\":[{\"code\":\"" + item + "\",\"unitPrice\":" + price
				+ ",\"qty\":1}]}],\"payment\":[{\"paymentOption\":{\"code\":\"DIN\",\"paymentType\":{\"code\":\"3\"}}}]}", Order.class);
		JSONResponse reply = customer.checkout(order).executeSync();
		// When the code is not 00, the reply's message becomes the failure text.
		assertEquals(reply.getMessage(), "00", reply.getCode());
		// The server's copy under orderCheckout carries the number and integration code that later
		// calls use.
		return getDataKey("orderCheckout", Order.class, reply.getData());
	}

	private static String status(WSAgent customer, Order order) {
		// Reads the first entry of the status list; after each update it holds the newest code, as
		// CFM and CON show above.
		return getDataKey("status", Order.class, customer.orderStatus(order.getNumber()).executeSync().getData()).getStatus().get(0).getCode();
	}

	/** The courier's delivery orders not yet synchronized with the phone. */
	private static List<DeliveryOrder> deliveries(DiskcookAgent courier) {
		return getDataListKey("list", DeliveryOrder.class, courier.deliveryOrdersList("11988887777", false).executeSync().getData());
	}

	/**
	 * Records every alert title and message in call order; the other callbacks do nothing.
	 */
	static class Alerts extends RequestListener {
		final List<String> titles = new ArrayList<String>(), messages = new ArrayList<String>();

		@Override
		public void onPreExecute() {}

		@Override
		public void onProgressUpdate(String... progress) {}

		@Override
		public void onPostExecute(JSONResponse response) {}

		@Override
		public void onAlert(String title, String msg) {
			titles.add(title);
			messages.add(msg);
		}
	}
}
