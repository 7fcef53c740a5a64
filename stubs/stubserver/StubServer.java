package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.model.api.CompanyGroup;
import com.miretec.webservice.model.contact.RestaurantRequest;
import com.miretec.webservice.model.delivery.DeliveryOrder;
import com.miretec.webservice.model.notification.StatusNotification;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.OrderFilter;
import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.PaymentType;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.model.transaction.CreditCardTransaction;
import com.miretec.webservice.model.transaction.Transaction;
import com.miretec.webservice.server.ResponseMode;
import com.miretec.webservice.util.JSONUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ordering web service: every path of IFoodRequest and DiskcookRequest that
 * IFoodAgent, IFoodAgentIntegrator and DiskcookAgent call, served under /ifood-ws-v3 on the JDK's
 * HttpServer. Parameters come in the query (GET) or as a form (POST); replies are JSONResponse
 * {code, message, timestamp, data} written with JSONUtils' mapper, "00" on success, "01" with an
 * "Erro: ..." message when the request is refused. A request without session_token must bring
 * known access_key/secret_key (data.json credentials) and gets a session_token cookie; an unknown
 * session_token gets "102" (Request retries with the keys). Calls needing a signed-in customer or
 * integrator user answer "202" without a loginToken that a login gave (Agent logs in again and
 * retries) and refuse ("01") the token of a user of the other kind.
 * State starts from stubs/stubserver/data.json (read relative to the project root) and lives in
 * memory. start() also registers the push service on this server and starts the analytics
 * endpoint (which sets analytics.url), and points the settings ws.url and
 * puxxa.push_service_sandbox / puxxa.push_service_development_host at this server.
 */
public class StubServer {

	static final String BASE = "/ifood-ws-v3";
	static final String DATA = "stubs/stubserver/data.json";
	static final ObjectMapper M = JSONUtils.getMapper();

	/** A refused request: its reply code and message. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: its path under the base and its parameters. */
	static final class Call {
		final String path;
		final Map<String, String> p;

		Call(String path, Map<String, String> p) {
			this.path = path;
			this.p = p;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		String need(String k) {
			if (s(k) == null)
				throw fail("Erro: Parâmetro obrigatório: " + k);
			return s(k);
		}

		Long l(String k) {
			return s(k) == null ? null : Long.valueOf(s(k));
		}

		Integer i(String k) {
			return s(k) == null ? null : Integer.valueOf(s(k));
		}

		Double d(String k) {
			return s(k) == null ? null : Double.valueOf(s(k));
		}

		Boolean b(String k) {
			return s(k) == null ? null : Boolean.valueOf(s(k));
		}

		/** The signed-in user's token (login_token after a new login). */
		String loginToken() {
			return s("loginToken") != null ? s("loginToken") : s("login_token");
		}

		/** The JSON of the parameter, an empty object when it is not given. */
		JsonNode tree(String k) throws IOException {
			return M.readTree(s(k) == null ? "{}" : s(k));
		}

		<T> T json(String k, Class<T> c) throws IOException {
			return s(k) == null ? null : M.readValue(s(k), c);
		}

		<T> List<T> list(String k, Class<T> c) throws IOException {
			return s(k) == null ? new ArrayList<T>() : M.<List<T>>readValue(s(k), M.getTypeFactory().constructCollectionType(List.class, c));
		}
	}

	interface Route {
		Map<String, Object> answer(Call c) throws Exception;
	}

	private final HttpServer server;
	private AnalyticsService analytics;
	final JsonNode data;
	final Catalog cat;
	final Shop shop;
	private final Set<String> sessions = new HashSet<String>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, List<Object>> received = new HashMap<String, List<Object>>();
	private final Map<String, String> phoneCalls = new HashMap<String, String>();
	private final Map<Long, Transaction> transactions = new HashMap<Long, Transaction>();

	private StubServer(int port) throws IOException {
		data = M.readTree(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		cat = new Catalog(data);
		shop = new Shop(cat);
		routes();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> handle(exchange));
	}

	/** Starts the server (port 0: any free one), the push service and the analytics endpoint. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			PushService.register(s.server);
			s.server.start();
			s.analytics = AnalyticsService.start(0);
			System.setProperty("ws.url", "http://127.0.0.1:" + s.getPort() + BASE);
			System.setProperty("puxxa.push_service_sandbox", "true");
			System.setProperty("puxxa.push_service_development_host", "http://127.0.0.1:" + s.getPort());
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot start the stub server (run from the project root for " + DATA + ")", e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public AnalyticsService getAnalytics() {
		return analytics;
	}

	/** What the service was sent under the path (contacts, suggestions, tracking...), oldest first. */
	public synchronized List<Object> getReceived(String path) {
		return new ArrayList<Object>(received.containsKey(path) ? received.get(path) : new ArrayList<Object>());
	}

	/** Changes (or adds) an entry of the app configuration that /app/config hands out. */
	public synchronized void setAppConfiguration(String name, String value) {
		((ObjectNode) data.get("appConfigurations")).put(name, value);
	}

	public void stop() {
		server.stop(0);
		if (analytics != null)
			analytics.stop();
	}

	public static void main(String[] args) {
		start(Integer.parseInt(System.getProperty("stub.port", "8089")));
		System.out.println("Stub web service at " + System.getProperty("ws.url"));
	}

	static Fail fail(String message) {
		return new Fail("01", message);
	}

	static boolean is(Boolean b) {
		return Boolean.TRUE.equals(b);
	}

	static Map<String, Object> data(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** A model object made from property names and values (also for beans without setters). */
	static <T> T bean(Class<T> c, Object... keysAndValues) {
		return M.convertValue(data(keysAndValues), c);
	}

	private Map<String, Object> store(Call c, Object value) {
		if (!received.containsKey(c.path))
			received.put(c.path, new ArrayList<Object>());
		received.get(c.path).add(value);
		return data();
	}

	// HTTP

	private void handle(HttpExchange ex) throws IOException {
		JSONResponse r = new JSONResponse();
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Route route = null;
			if (path.startsWith(BASE + "/")) {
				path = path.substring(BASE.length());
				route = routes.containsKey(method + " " + path) ? routes.get(method + " " + path) : routes.get(path);
			}
			if (route == null) {
				status = 404;
				throw new Fail("404", "Erro: Caminho desconhecido " + ex.getRequestURI().getPath());
			}
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if (method.equals("POST"))
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			synchronized (this) {
				session(ex);
				r.setData(route.answer(new Call(path, p)));
			}
			r.setCode("00");
		} catch (Fail f) {
			r.setCode(f.code);
			r.setMessage(f.getMessage());
		} catch (Exception e) {
			r.setCode("01");
			r.setMessage("Erro: Requisição inválida (" + e.getClass().getSimpleName() + ")");
		}
		r.setTimestamp(System.currentTimeMillis());
		byte[] body = M.writeValueAsBytes(r);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Adds the parameters of a query or form (name=value&...) to p. */
	static void parse(String query, Map<String, String> p) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** A known session token goes on; else the keys must be known, and a new token is set as cookie. */
	private void session(HttpExchange ex) {
		String token = ex.getRequestHeaders().getFirst("session_token");
		if (token != null) {
			if (!sessions.contains(token))
				throw new Fail("102", "Sessão expirada");
			return;
		}
		boolean known = false;
		for (JsonNode c : data.get("credentials"))
			known |= c.path("accessKey").asText().equals(ex.getRequestHeaders().getFirst("access_key"))
					&& c.path("secretKey").asText().equals(ex.getRequestHeaders().getFirst("secret_key"));
		if (!known)
			throw fail("Erro: Chave de acesso inválida");
		token = UUID.randomUUID().toString();
		sessions.add(token);
		ex.getResponseHeaders().add("Set-Cookie", "session_token=" + token + "; Path=" + BASE);
	}

	private JsonNode credential(String domain) {
		for (JsonNode c : data.get("credentials"))
			if (c.path("domain").asText().equalsIgnoreCase(domain))
				return c;
		throw fail("Erro: Domínio desconhecido: " + domain);
	}

	/** The signed-in customer of the login token. */
	Shop.Customer me(Call c) {
		String t = c.loginToken();
		Shop.Customer cu = t == null ? null : shop.loginTokens.get(t);
		if (cu == null)
			throw unauthenticated(t);
		return cu;
	}

	/** "202" (log in again) for a token that no login gave; a signed-in user of the other kind is refused. */
	private Fail unauthenticated(String t) {
		if (shop.loginTokens.containsKey(t) || shop.integratorTokens.containsKey(t))
			return new Fail("01", "Erro: Usuário sem permissão");
		return new Fail("202", "Usuário não autenticado");
	}

	/** The customer's account and a new login token for it. */
	Map<String, Object> signedIn(Shop.Customer cu) {
		return data("account", cu.account, "loginToken", shop.token(cu));
	}

	JsonNode integrator(Call c) {
		String t = c.loginToken();
		JsonNode u = t == null ? null : shop.integratorTokens.get(t);
		if (u == null)
			throw unauthenticated(t);
		return u;
	}

	/** The app's version must be the minimum of data.json versions (A app, C integrator, D courier) or newer. */
	String version(String app, String version) {
		String min = data.get("versions").path(app).asText("0");
		String[] v = version == null ? new String[] { "" } : version.split("\\."), m = min.split("\\.");
		for (int i = 0; i < m.length; i++) {
			int a = i < v.length && v[i].matches("\\d+") ? Integer.parseInt(v[i]) : -1, b = Integer.parseInt(m[i]);
			if (a != b) {
				if (a < b)
					throw fail("Erro: A versão " + version + " está desatualizada, atualize para a " + min);
				break;
			}
		}
		return min;
	}

	CompanyGroup group(String field, String value) {
		for (JsonNode g : data.get("groups"))
			if (value != null && (field.equals("url") ? value.startsWith(g.path("url").asText()) : g.path(field).asText().equalsIgnoreCase(value)))
				return CompanyGroup.from(g.path("code").asText());
		throw fail("Erro: Grupo não encontrado: " + value);
	}

	JsonNode restaurantNode(Integer id) {
		cat.restaurant(id);
		for (JsonNode n : data.get("restaurants"))
			if (n.path("restaurantId").asInt() == id)
				return n;
		return null;
	}

	List<String> orderList(String jsonList, String code) throws IOException {
		List<String> errors = new ArrayList<String>();
		for (OrderFilter f : M.<List<OrderFilter>>readValue(jsonList, M.getTypeFactory().constructCollectionType(List.class, OrderFilter.class))) {
			Order o = f.getOrderNumber() == null ? null : shop.orders.get(f.getOrderNumber());
			if (o == null || Shop.FINAL.contains(o.getStatus().get(0).getCode()))
				errors.add(String.valueOf(f.getOrderNumber()));
			else
				shop.status(o, code, null);
		}
		return errors;
	}

	// ROUTES (paths of IFoodRequest and DiskcookRequest; "METHOD path" where both methods are used)

	private void route(String path, Route r) {
		routes.put(path, r);
	}

	private void routes() {
		// API
		route("/api/login/createToken", c -> data("loginToken", shop.token(shop.customer(c.l("clnId")))));
		route("/api/login/validateToken", c -> {
			Shop.Customer cu = shop.loginTokens.get(c.need("loginToken"));
			if (cu == null)
				throw fail("Erro: Token inválido");
			return data("account", Shop.open(cu.account));
		});
		route("/api/credential", c -> {
			JsonNode cr = credential(c.need("domain"));
			return data("credential", data("accessKey", cr.path("accessKey").asText(), "secretKey", cr.path("secretKey").asText(), "companyGroup", cr.path("companyGroup").asText()));
		});
		route("/api/domain", c -> data("domain", group("domain", c.need("domain"))));
		route("/api/ping", c -> data("baseTime", String.valueOf(System.currentTimeMillis())));

		// CUSTOMER
		route("/customer/recovery", c -> {
			Shop.Customer cu = shop.byEmail(c.need("email"));
			if (cu == null)
				throw fail("Erro: E-mail não cadastrado");
			cu.recovery = String.valueOf(100000 + (int) (Math.random() * 900000));
			return data("value", "Enviamos as instruções para " + cu.account.getEmail());
		});
		route("/customer/account/changePassword", c -> {
			Shop.Customer cu = shop.customer(c.l("userId"));
			if (cu.recovery == null || !cu.recovery.equals(c.s("code")))
				throw fail("Erro: Código inválido ou expirado");
			if (c.s("password") == null || c.s("password").length() < 6)
				throw fail("Erro: A senha deve ter pelo menos 6 caracteres");
			cu.account.setPassword(c.s("password"));
			cu.recovery = null;
			return data("account", Shop.open(cu.account));
		});
		route("/customer/contactOptions", c -> data("contactOptions", data.get("contactOptions")));
		route("/customer/contactUs", c -> {
			JsonNode contact = M.readTree(c.need("json"));
			if (!contact.path("email").asText().contains("@") || contact.path("message").asText().trim().isEmpty())
				throw fail("Erro: Informe seu e-mail e a mensagem");
			return store(c, contact);
		});
		route("/customer/account/get", c -> data("account", shop.login(c.s("email"), c.s("password")).account));
		route("/customer/login", c -> signedIn(shop.login(c.s("email"), c.s("password"))));
		route("/customer/loginfacebook", c -> signedIn(shop.facebook(c.s("facebookId"), c.s("email"))));
		route("/customer/account/add", c -> signedIn(shop.register(c.json("accountJson", Account.class))));
		route("/customer/account/save", c -> data("account", shop.save(c.json("accountJson", Account.class)).account));
		route("/customer/place/list", c -> data("placeList", me(c).places));
		route("/customer/place/add", c -> shop.addPlace(me(c), c.json("placeJson", Address.class), false));
		route("/customer/place/save", c -> shop.addPlace(me(c), c.json("placeJson", Address.class), true));
		route("/customer/place/remove", c -> {
			Shop.Customer cu = me(c);
			Address a = shop.place(cu, c.l("placeId"));
			cu.places.remove(a);
			if (is(a.getFavorite()) && !cu.places.isEmpty())
				cu.places.get(0).setFavorite(true);
			return data("place", a);
		});
		route("/customer/place/favorite", c -> data("place", shop.favorite(me(c), c.l("placeId"))));

		// ORDER
		route("/order/deliveryfee", c -> data("orderDeliveryFee", shop.deliveryFee(c.json("orderJson", Order.class))));
		route("/order/checkout", c -> data("orderCheckout", shop.checkout(me(c), c.json("orderJson", Order.class))));
		route("/order/evaluate", c -> {
			me(c);
			JsonNode evaluation = M.readTree(c.need("orderEvaluationJson"));
			store(c, evaluation);
			return data("orderEvaluation", evaluation);
		});
		route("/order/evaluation", c -> {
			Order o = shop.order(me(c), c.json("orderJson", Order.class).getNumber());
			return data("orderEvaluation", o, "evaluationcriterias", data.get("evaluationCriterias"));
		});
		route("/order/list", c -> data("orderList", shop.orders(me(c), c.json("orderFilterJson", OrderFilter.class), false)));
		route("/order/favorites", c -> data("orderList", shop.orders(me(c), c.json("orderFilterJson", OrderFilter.class), true)));
		route("/order/pendingorders", c -> {
			List<Order> pending = new ArrayList<Order>();
			for (Order o : shop.orders(me(c), bean(OrderFilter.class, "daysQty", c.i("daysQty")), false))
				if (!Shop.FINAL.contains(o.getStatus().get(0).getCode()))
					pending.add(o);
			return data("orderList", pending);
		});
		route("GET /order/status", c -> data("status", shop.order(me(c), c.l("orderNumber"))));
		route("POST /order/status", c -> data("status", shop.order(shop.customer(c.l("customerId")), c.l("orderNumber"))));
		route("/order/get", c -> data("order", shop.order(shop.customer(c.l("clnId")), c.l("pddId"))));
		route("/order/attend", c -> data("listError", orderList(c.need("jsonList"), "CFM")));
		route("/order/cancel", c -> data("listError", orderList(c.need("jsonList"), "CAN")));
		route("/order/favorite", c -> {
			Order o = shop.order(me(c), c.l("orderId"));
			o.setFavorite(is(c.b("favorite")));
			return data("order", o);
		});
		route("/order/orderTracking", c -> {
			Order o = shop.order(c.l("orderNumber"));
			for (DeliveryOrder d : shop.deliveries.values())
				if (d.getOrder() == o)
					return data("tracking", d);
			throw fail("Erro: O pedido " + o.getNumber() + " não tem entrega acompanhada");
		});
		route("/integrator/order", c -> data("order", shop.integratorOrder(integrator(c), c.need("code"))));

		// RESTAURANT
		route("/restaurant/get", c -> data("restaurant", cat.view(cat.restaurant(c.i("id")), null)));
		route("/restaurant/menu", c -> data("menu", cat.restaurant(c.i("restaurantId")).getMenu()));
		route("/restaurant/request", c -> {
			RestaurantRequest rr = c.json("jsonRestaurant", RestaurantRequest.class);
			if (rr == null || rr.getRestaurantName() == null || rr.getRestaurantName().trim().isEmpty())
				throw fail("Erro: Informe o nome do restaurante");
			store(c, rr);
			return data("restaurant", rr);
		});
		route("/restaurant/list", c -> {
			JsonNode f = c.tree("filterJson");
			List<Restaurant> all = cat.find(f);
			if (ResponseMode.MINIMAL.equals(c.s("responseMode")))
				for (Restaurant r : all) {
					r.setPaymentTypes(null);
					r.setOpeningHours(null);
				}
			return data("list", Catalog.page(all, f.hasNonNull("page") ? f.get("page").asInt() : null, Catalog.PAGE), "quantity", String.valueOf(all.size()));
		});
		route("/restaurant/evaluations", c -> data("list", restaurantNode(c.i("restaurantId")).path("evaluations")));
		route("/restaurant/evaluationcriterias", c -> {
			cat.restaurant(c.i("restaurantId"));
			if (c.l("pddId") != null)
				shop.order(shop.customer(c.l("clnId")), c.l("pddId"));
			return data("evaluationcriterias", data.get("evaluationCriterias"));
		});
		route("/restaurant/cuisines", c -> data("cuisines", cat.cuisines(c.l("locationId"))));
		route("/restaurant/suggest", c -> {
			if (c.s("name") == null)
				throw fail("Erro: Informe o nome do restaurante");
			return store(c, data("address", c.json("addressJson", Address.class), "name", c.s("name"), "phone", c.s("phone"), "reason", c.s("reason")));
		});
		route("/restaurant/deliveryDates", c -> {
			Order o = c.json("orderJson", Order.class);
			return data("deliveryDates", cat.deliveryDates(cat.restaurant(Shop.first(o).getRestaurant().getRestaurantId()), Shop.locationOf(o)));
		});
		route("/restaurant/promos", c -> data("promoList", cat.promos(c.tree("filterJson"))));

		// ADDRESS
		route("/address/locationsByLatLon", c -> data("locations", cat.near(Double.valueOf(c.need("lat")), Double.valueOf(c.need("lon")), c.d("radius") == null ? 1.0 : c.d("radius"), null)));
		route("/address/locationsByZipCode", c -> data("locations", cat.byZipCode(c.need("zipCode"), c.s("address"))));
		route("/address/locationsByName", c -> data("locations", cat.byName(c.s("address"), c.s("state"), c.s("city"))));
		route("/address/genericLocationByLatLon", c -> {
			List<Location> near = cat.near(Double.valueOf(c.need("lat")), Double.valueOf(c.need("lon")), null, c.s("city"));
			if (near.isEmpty())
				throw fail("Erro: Nenhum endereço atendido em " + c.s("city"));
			return data("location", near.get(0));
		});
		route("/address/citiesByState", c -> data("cities", cat.cities(c.need("state"))));

		// CONFIG, PAYMENT, TOPIC, APP
		route("/config/value", c -> {
			String name = c.need("name");
			Map<String, String> own = c.i("restaurantId") == null ? null : cat.restaurant(c.i("restaurantId")).getConfig();
			String value = own != null && own.containsKey(name) ? own.get(name) : data.get("config").path(name).asText(data.get("appConfigurations").path(name).asText(null));
			if (value == null)
				throw fail("Erro: Configuração não encontrada: " + name);
			return data("value", value, "baseTime", String.valueOf(System.currentTimeMillis()));
		});
		route("/payment/paymentOptions", c -> data("paymentOptions", cat.paymentOptions(c.l("locationId"))));
		route("/payment/creditcard/status", c -> {
			boolean online = false;
			for (Restaurant r : cat.restaurants.values())
				for (PaymentType t : r.getPaymentTypes())
					online |= is(t.getCreditCard());
			return data("status", online);
		});
		route("/topic/subscribe", c -> store(c, M.readTree(c.need("subscribeJson"))));
		route("/topic/list", c -> data("topics", data.get("topics")));
		route("/app/version", c -> data("version", version("A", c.s("version"))));
		route("/app/track", c -> store(c, data("key", c.need("key"), "values", c.tree("values"))));
		route("/app/config", c -> data("appConfigurations", M.convertValue(data.get("appConfigurations"), Map.class)));

		// INTEGRATOR
		route("/integrator/version", c -> {
			integrator(c);
			return data("version", version("C", c.s("version")));
		});
		route("/integrator/user/auth", c -> {
			JsonNode u = shop.integratorLogin(c.s("email"), c.s("password"));
			String token = UUID.randomUUID().toString();
			shop.integratorTokens.put(token, u);
			return data("loginToken", token);
		});
		route("/integrator/order/modified", c -> data("orderList", shop.modifiedOrders(integrator(c), c.l("since"))));
		route("/integrator/order/status/update", c -> data("order", shop.updateStatus(integrator(c), c.need("code"), c.need("status"), c.s("message"))));
		route("/integrator/restaurant/update", c -> {
			JsonNode u = integrator(c);
			List<Restaurant> updated = new ArrayList<Restaurant>();
			for (JsonNode n : M.readTree(c.need("listRestaurantsJSON"))) {
				Restaurant r = shop.restaurantOf(u, n.hasNonNull("restaurantId") ? n.get("restaurantId").asInt() : null, n.path("partnerCode").asText(null));
				M.readerForUpdating(r).readValue(n);
				updated.add(cat.view(r, null));
			}
			return data("list", updated);
		});
		route("/integrator/restaurant/menu/update", c -> {
			Restaurant r = shop.restaurantOf(integrator(c), c.i("restaurantId"), c.s("restaurantPOSCode"));
			r.setMenu(c.list("listCategoriesJSON", CategoryMenu.class));
			return data("menu", r.getMenu());
		});
		route("/integrator/restaurant/area/update", c -> {
			Restaurant r = shop.restaurantOf(integrator(c), c.i("restaurantId"), c.s("restaurantPOSCode"));
			Map<Long, Catalog.Area> areas = new LinkedHashMap<Long, Catalog.Area>();
			List<Location> known = new ArrayList<Location>();
			for (Location l : c.list("listLocationsJSON", Location.class)) {
				List<Location> found = l.getLocationId() != null && cat.locations.containsKey(l.getLocationId()) ? List.of(cat.locations.get(l.getLocationId()))
						: cat.byZipCode(String.valueOf(l.getZipCode()), l.getAddress());
				if (found.isEmpty())
					throw fail("Erro: Endereço não encontrado: " + l.getZipCode());
				Catalog.Area a = new Catalog.Area(), old = cat.area(r.getRestaurantId(), found.get(0).getLocationId());
				a.fee = c.s("deliveryFee") == null ? BigDecimal.ZERO : new BigDecimal(c.s("deliveryFee"));
				a.time = c.i("deliveryTime") == null ? r.getDeliveryTime() : c.i("deliveryTime");
				a.distance = old == null ? null : old.distance;
				areas.put(found.get(0).getLocationId(), a);
				known.add(found.get(0));
			}
			cat.areas.put(r.getRestaurantId(), areas);
			return data("area", known);
		});

		// PHONECALLS, TRANSACTION, GROUP
		route("/phonecalls/insert", c -> {
			String call = "(" + c.need("areaCode") + ") " + c.need("telephone") + " serviço " + c.s("service");
			phoneCalls.put(c.need("extension"), call);
			return data("value", call);
		});
		route("/phonecalls/delete", c -> {
			if (phoneCalls.remove(c.need("extension")) == null)
				throw fail("Erro: Ramal sem chamada: " + c.s("extension"));
			return data();
		});
		route("/transaction/authorize", c -> {
			Class<? extends Transaction> type = "CreditCardTransaction".equals(c.s("type")) ? CreditCardTransaction.class : Transaction.class;
			Transaction t = c.json("transactionJson", type);
			if (t == null || t.getValue() == null || t.getValue() <= 0)
				throw fail("Erro: Transação sem valor");
			if (t.getOrderId() != null)
				shop.order(t.getOrderId());
			t.setId(shop.id());
			t.setAuthorized(true);
			t.setAuthorizationCode(String.valueOf(100000 + t.getId()));
			t.setAuthorizationTId("TID" + t.getId());
			t.setAuthorizationMessage("Transação autorizada");
			t.setCaptured(is(c.b("confirmNow")));
			t.setStatus(is(c.b("confirmNow")) ? "CAPTURADA" : "AUTORIZADA");
			transactions.put(t.getId(), t);
			return data("transaction", t, "transaction_id", t.getId());
		});
		route("/transaction/capture", c -> {
			Transaction sent = c.json("transactionJson", Transaction.class);
			Transaction t = sent == null ? null : transactions.get(sent.getId());
			if (t == null)
				throw fail("Erro: Transação não encontrada");
			if (is(t.getCaptured()))
				throw fail("Erro: Transação já capturada");
			t.setCaptured(true);
			t.setCaptureCode("00");
			t.setCaptureMessage("Captura realizada");
			t.setStatus("CAPTURADA");
			return data("transaction", t);
		});
		route("/transaction/get", c -> {
			Transaction t = transactions.get(c.l("transactionId"));
			if (t == null)
				throw fail("Erro: Transação não encontrada");
			return data("transaction", t);
		});
		route("/group/url", c -> data("group", group("url", c.need("url"))));
		route("/group/domain", c -> data("group", group("domain", c.need("domain"))));

		// BUSINESS
		route("/business/communication/status", c -> {
			StatusNotification s = c.json("json", StatusNotification.class);
			for (StatusNotification e : shop.events)
				if (s != null && e.getEventId().equals(s.getEventId())) {
					shop.completed.add(e.getEventId());
					return data("status", e.getStatus());
				}
			throw fail("Erro: Evento não encontrado");
		});
		route("/business/bounce", c -> {
			List<JsonNode> bounces = c.list("jsonList", JsonNode.class);
			for (JsonNode b : bounces)
				store(c, b);
			return data("quantity", bounces.size());
		});
		route("/business/restaurant/hash", c -> {
			Integer id = cat.restaurant(c.i("restaurantId")).getRestaurantId();
			for (JsonNode u : data.get("integratorUsers"))
				if (Shop.owns(u, id)) {
					StringBuilder hex = new StringBuilder();
					for (byte b : MessageDigest.getInstance("SHA-256").digest((u.path("email").asText() + ":" + u.path("password").asText()).getBytes(StandardCharsets.UTF_8)))
						hex.append(String.format("%02x", b));
					return data("value", hex.toString());
				}
			throw fail("Erro: Restaurante sem usuário de integração");
		});
		route("/business/notification/status", c -> {
			StatusNotification last = c.json("json", StatusNotification.class);
			long after = last == null || last.getEventId() == null ? 0 : last.getEventId();
			List<StatusNotification> list = new ArrayList<StatusNotification>();
			for (StatusNotification e : shop.events)
				if (e.getEventId() > after && !shop.completed.contains(e.getEventId()))
					list.add(e);
			return data("list", list);
		});
		route("/business/report/order", c -> {
			String type = c.need("reportType");
			Map<String, Integer> byStatus = new LinkedHashMap<String, Integer>();
			BigDecimal total = BigDecimal.ZERO;
			for (Order o : shop.orders.values()) {
				String s = o.getStatus().get(0).getCode();
				byStatus.put(s, byStatus.containsKey(s) ? byStatus.get(s) + 1 : 1);
				total = total.add(o.getTotalOrder());
			}
			return data("value", type.equalsIgnoreCase("STATUS") ? byStatus.toString() : shop.orders.size() + " pedidos, total R$ " + total.setScale(2));
		});
		route("/business/restaurants", c -> {
			List<Restaurant> list = new ArrayList<Restaurant>();
			for (Restaurant r : cat.restaurants.values())
				if (c.need("group").equals(r.getCompanyGroup()))
					list.add(cat.view(r, null));
			return data("list", list);
		});
		route("/business/groups", c -> {
			List<CompanyGroup> list = new ArrayList<CompanyGroup>();
			for (JsonNode g : data.get("groups"))
				list.add(CompanyGroup.from(g.path("code").asText()));
			return data("list", list);
		});

		// DISKCOOK
		route("/deliveryOrder/list", c -> data("list", shop.deliveries(c.s("phoneNumber"), c.b("mobileSynchronized"), c.list("status", DeliveryOrder.Status.class))));
		route("/deliveryOrder/notifyReceipt", c -> {
			DeliveryOrder d = shop.delivery(c.l("id"));
			shop.synced.add(d.getId());
			return data("orderReceipt", d);
		});
		route("/deliveryOrder/update", c -> data("order", shop.updateDelivery(c)));
		route("/tracking/track", c -> store(c, M.readTree(c.need("track"))));
		route("/version/verify", c -> data("version", version("D", c.s("version"))));
	}
}
