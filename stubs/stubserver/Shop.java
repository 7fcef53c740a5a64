package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.model.delivery.DeliveryOrder;
import com.miretec.webservice.model.integrator.IntegratorStatus;
import com.miretec.webservice.model.notification.StatusNotification;
import com.miretec.webservice.model.order.CreditCardOrder;
import com.miretec.webservice.model.order.GarnishItemOrder;
import com.miretec.webservice.model.order.GarnishOrder;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.OrderFilter;
import com.miretec.webservice.model.order.PaymentOrder;
import com.miretec.webservice.model.order.RestaurantOrder;
import com.miretec.webservice.model.order.StatusOrder;
import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.Garnish;
import com.miretec.webservice.model.restaurant.GarnishItemMenu;
import com.miretec.webservice.model.restaurant.ItemMenu;
import com.miretec.webservice.model.restaurant.PaymentOption;
import com.miretec.webservice.model.restaurant.PaymentType;
import com.miretec.webservice.model.restaurant.Restaurant;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.StubServer.M;
import static stubserver.StubServer.bean;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.is;

/**
 * Customer and order part of the ordering web service stand-in (StubServer): accounts and their
 * places, login tokens, orders (delivery fee, coupons, checkout, status), the restaurant
 * integrator's view of them, the couriers' delivery orders and the status events. Seeded from
 * data.json, kept in memory.
 */
final class Shop {

	/** A customer account with the server's own id, its places and a pending recovery code. */
	static final class Customer {
		long id;
		Account account;
		final List<Address> places = new ArrayList<Address>();
		String recovery;
	}

	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	/** Order times are São Paulo wall-clock (the app's StatusOrderActivity reads them so). */
	static final SimpleDateFormat ORDER_TIME = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	static {
		ORDER_TIME.setTimeZone(java.util.TimeZone.getTimeZone("America/Sao_Paulo"));
	}

	final Catalog cat;
	final JsonNode data;
	final Map<Long, Customer> customers = new LinkedHashMap<Long, Customer>();
	final Map<String, Customer> loginTokens = new HashMap<String, Customer>();
	final Map<String, JsonNode> integratorTokens = new HashMap<String, JsonNode>();
	final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	final Map<Long, Long> ownerOf = new HashMap<Long, Long>();
	final Map<Long, Long> modified = new HashMap<Long, Long>();
	final Map<Long, DeliveryOrder> deliveries = new LinkedHashMap<Long, DeliveryOrder>();
	final Map<Long, String> courierOf = new HashMap<Long, String>();
	final Set<Long> synced = new HashSet<Long>();
	final List<StatusNotification> events = new ArrayList<StatusNotification>();
	final Set<Long> completed = new HashSet<Long>();
	private long nextId = 1000;

	Shop(Catalog cat) throws IOException {
		this.cat = cat;
		this.data = cat.data;
		for (JsonNode n : data.get("accounts")) {
			Customer c = new Customer();
			c.id = n.get("accountId").asLong();
			c.account = M.treeToValue(n, Account.class);
			for (JsonNode p : n.path("places")) {
				Address a = M.treeToValue(p, Address.class);
				a.setLocation(cat.locations.get(p.get("locationId").asLong()));
				c.places.add(a);
			}
			customers.put(c.id, c);
		}
	}

	long id() {
		return ++nextId;
	}

	static String now() {
		synchronized (ORDER_TIME) {
			return ORDER_TIME.format(new Date());
		}
	}

	static long millis(String time) {
		try {
			synchronized (ORDER_TIME) {
				return ORDER_TIME.parse(time).getTime();
			}
		} catch (ParseException e) {
			return 0;
		}
	}

	// ACCOUNTS

	Customer byEmail(String email) {
		for (Customer c : customers.values())
			if (email != null && email.trim().equalsIgnoreCase(c.account.getEmail()))
				return c;
		return null;
	}

	Customer customer(Long id) {
		Customer c = id == null ? null : customers.get(id);
		if (c == null)
			throw fail("Erro: Cliente não encontrado");
		return c;
	}

	/** The account whose e-mail and password these are. */
	Customer login(String email, String password) {
		Customer c = byEmail(email);
		if (c == null || password == null || !password.equals(c.account.getPassword()))
			throw fail("Erro: E-mail ou senha inválidos");
		return c;
	}

	String token(Customer c) {
		String t = UUID.randomUUID().toString();
		loginTokens.put(t, c);
		return t;
	}

	/** Facebook login: the account with that Facebook id, or the one with that e-mail (then linked). */
	Customer facebook(String facebookId, String email) {
		for (Customer c : customers.values())
			if (facebookId != null && facebookId.equals(c.account.getFacebookId()))
				return c;
		Customer c = byEmail(email);
		if (c == null || facebookId == null)
			throw fail("Erro: Conta não encontrada, faça seu cadastro");
		c.account.setFacebookId(facebookId);
		return c;
	}

	Customer register(Account a) {
		if (a == null || a.getEmail() == null || !a.getEmail().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw fail("Erro: E-mail inválido");
		if (byEmail(a.getEmail()) != null)
			throw fail("Erro: Já existe uma conta com este e-mail");
		if (a.getName() == null || a.getName().trim().isEmpty())
			throw fail("Erro: Informe o nome");
		if (a.getPassword() == null || a.getPassword().length() < 6)
			throw fail("Erro: A senha deve ter pelo menos 6 caracteres");
		Customer c = new Customer();
		c.id = id();
		c.account = a;
		customers.put(c.id, c);
		return c;
	}

	/** Saves name, phones, password and Facebook id of the account with that e-mail. */
	Customer save(Account a) {
		Customer c = a == null ? null : byEmail(a.getEmail());
		if (c == null)
			throw fail("Erro: Conta não encontrada");
		if (a.getName() != null && !a.getName().trim().isEmpty())
			c.account.setName(a.getName());
		if (a.getPhones() != null)
			c.account.setPhones(a.getPhones());
		if (a.getPassword() != null && !a.getPassword().isEmpty()) {
			if (a.getPassword().length() < 6)
				throw fail("Erro: A senha deve ter pelo menos 6 caracteres");
			c.account.setPassword(a.getPassword());
		}
		if (a.getFacebookId() != null)
			c.account.setFacebookId(a.getFacebookId());
		return c;
	}

	/** The account as orders carry it: without the password. */
	static Account open(Account a) {
		Account o = M.convertValue(a, Account.class);
		o.setPassword(null);
		return o;
	}

	// PLACES

	Address place(Customer c, Long addressId) {
		for (Address a : c.places)
			if (a.getAddressId() != null && a.getAddressId().equals(addressId))
				return a;
		throw fail("Erro: Endereço não encontrado");
	}

	/**
	 * Adds (or with an id, saves) a place of the customer at a known location. A location that
	 * asks for a reference (askReference in data.json) gets that question back until one is given.
	 * An equal place (location, number, complement) already saved is returned instead.
	 */
	Map<String, Object> addPlace(Customer c, Address a, boolean save) {
		Location l = a == null || a.getLocation() == null ? null : cat.locations.get(a.getLocation().getLocationId());
		if (l == null)
			throw fail("Erro: Endereço não encontrado");
		String ask = cat.node(l.getLocationId()).path("askReference").asText(null);
		if (ask != null && (a.getReference() == null || a.getReference().trim().isEmpty()))
			return StubServer.data("addressReference", ask);
		if (!is(l.getRequireCompl()) && a.getStreetNumber() == null)
			throw fail("Erro: Informe o número");
		a.setLocation(l);
		if (save) {
			Address old = place(c, a.getAddressId());
			c.places.set(c.places.indexOf(old), a);
		} else {
			for (Address p : c.places)
				if (p.getLocation().getLocationId().equals(l.getLocationId()) && String.valueOf(p.getStreetNumber()).equals(String.valueOf(a.getStreetNumber()))
						&& Catalog.norm(p.getCompl()).equals(Catalog.norm(a.getCompl())))
					return StubServer.data("place", p);
			a.setAddressId(id());
			a.setFavorite(c.places.isEmpty());
			c.places.add(a);
		}
		return StubServer.data("place", a);
	}

	Address favorite(Customer c, Long addressId) {
		Address f = place(c, addressId);
		for (Address a : c.places)
			a.setFavorite(a == f);
		return f;
	}

	// ORDERS

	static RestaurantOrder first(Order o) {
		if (o == null || o.getRestaurantOrder() == null || o.getRestaurantOrder().isEmpty() || o.getRestaurantOrder().get(0).getRestaurant() == null)
			throw fail("Erro: Pedido sem restaurante");
		return o.getRestaurantOrder().get(0);
	}

	static Long locationOf(Order o) {
		return o.getAddress() == null || o.getAddress().getLocation() == null ? null : o.getAddress().getLocation().getLocationId();
	}

	JsonNode coupon(String code) {
		for (JsonNode c : data.get("coupons"))
			if (c.path("code").asText().equalsIgnoreCase(code.trim()))
				return c;
		throw fail("Erro: Cupom inválido");
	}

	/**
	 * Delivery fee and time from the restaurant's area at the order's location (none for pickup),
	 * discount and message of the order's coupon, and a payment entry carrying both.
	 */
	Order deliveryFee(Order o) {
		Restaurant r = cat.restaurant(first(o).getRestaurant().getRestaurantId());
		boolean togo = is(o.getTogo());
		Catalog.Area area = cat.area(r.getRestaurantId(), locationOf(o));
		if (!togo && area == null)
			throw fail("Erro: O restaurante não entrega neste endereço");
		o.setDeliveryFee(togo ? BigDecimal.ZERO : area.fee);
		o.setEstimatedDeliveryTime(new BigDecimal(togo ? r.getDeliveryTime() : area.time));
		BigDecimal discount = null;
		String message = null;
		String code = o.getCampaignCode() == null || o.getCampaignCode().trim().isEmpty() ? null : o.getCampaignCode().trim();
		if (code != null) {
			JsonNode c = coupon(code);
			if (c.has("restaurantId") && c.get("restaurantId").asInt() != r.getRestaurantId())
				throw fail("Erro: Este cupom não vale para " + r.getName());
			discount = c.has("percent") ? o.getTotalItens().multiply(c.get("percent").decimalValue()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)
					: c.get("discount").decimalValue();
			discount = discount.min(o.getTotalItens());
			message = c.path("message").asText();
		}
		o.setDiscount(discount);
		o.setCampaignMessage(message);
		if (o.getPayment() == null || o.getPayment().isEmpty()) {
			o.setPayment(new ArrayList<PaymentOrder>());
			o.getPayment().add(new PaymentOrder());
		}
		o.getPayment().get(0).setDeliveryFee(o.getDeliveryFee());
		o.getPayment().get(0).setDiscount(discount);
		o.getPayment().get(0).setPromoCode(discount == null ? null : code);
		return o;
	}

	static ItemMenu menuItem(Restaurant r, String code) {
		for (CategoryMenu c : r.getMenu())
			for (ItemMenu i : c.getItens())
				if (i.getCode().equals(code))
					return i;
		return null;
	}

	/** The sent prices must be the menu's (item and every picked garnish item). */
	static void checkItems(Restaurant r, List<ItemOrder> items) {
		for (ItemOrder it : items) {
			ItemMenu m = menuItem(r, it.getCode());
			if (m == null)
				throw fail("Erro: Item indisponível: " + it.getDescription());
			if (it.getUnitPrice() == null || m.getUnitPrice().compareTo(it.getUnitPrice()) != 0)
				throw fail("Erro: O preço de " + m.getDescription() + " mudou, revise o pedido");
			if (it.getChoices() != null)
				for (GarnishOrder g : it.getChoices()) {
					Garnish mg = null;
					for (Garnish x : m.getChoices() == null ? new ArrayList<Garnish>() : m.getChoices())
						if (x.getCode().equals(g.getCode()))
							mg = x;
					for (GarnishItemOrder gi : g.getGarnishItens() == null ? new ArrayList<GarnishItemOrder>() : g.getGarnishItens()) {
						GarnishItemMenu mgi = null;
						for (GarnishItemMenu x : mg == null ? new ArrayList<GarnishItemMenu>() : mg.getGarnishItens())
							if (x.getCode().equals(gi.getCode()))
								mgi = x;
						if (mgi == null || gi.getUnitPrice() == null || mgi.getUnitPrice().compareTo(gi.getUnitPrice()) != 0)
							throw fail("Erro: Opção indisponível ou com outro preço em " + m.getDescription());
					}
				}
		}
	}

	/** Luhn check, brand matching the option, expiry (month/year) not past, 3 or 4 digit code. */
	static void checkCard(CreditCardOrder cc, String optionCode) {
		if (cc == null || cc.getNumber() == null)
			throw fail("Erro: Informe os dados do cartão");
		JsonNode card = M.valueToTree(cc);
		String n = cc.getNumber().replaceAll("\\D", "");
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = n.charAt(n.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		if (n.length() < 13 || sum % 10 != 0)
			throw fail("Erro: Cartão recusado, número inválido");
		if (!optionCode.equals(cc.getCodeIfood()))
			throw fail("Erro: A bandeira do cartão não confere com a forma de pagamento");
		String[] e = card.path("expireDate").asText().split("/");
		Calendar now = Calendar.getInstance();
		int month = e.length == 2 && e[0].trim().matches("\\d{1,2}") ? Integer.parseInt(e[0].trim()) : 0;
		int year = e.length == 2 && e[1].trim().matches("\\d{2}|\\d{4}") ? Integer.parseInt(e[1].trim()) : 0;
		year = year < 100 ? year + 2000 : year;
		if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
			throw fail("Erro: Cartão recusado, validade vencida ou inválida");
		if (cc.getCvv() == null || !cc.getCvv().trim().matches("\\d{3,4}"))
			throw fail("Erro: Cartão recusado, código de segurança inválido");
	}

	/**
	 * Checks the order against the restaurant (open, items and prices, minimum, accepted payment,
	 * card), prices it like deliveryFee, numbers it and stores it waiting for the restaurant
	 * (status PEN). A courier of the restaurant gets a delivery order.
	 */
	Order checkout(Customer c, Order o) {
		RestaurantOrder ro = first(o);
		Restaurant r = cat.restaurant(ro.getRestaurant().getRestaurantId());
		if (o.isEmpty())
			throw fail("Erro: O pedido não tem itens");
		if (is(r.getClosed()) || is(r.getOffline()) || is(r.getUnavailable()))
			throw fail("Erro: " + r.getName() + " está fechado no momento");
		if (is(o.getTogo()) && !is(r.getSupportsTogo()))
			throw fail("Erro: " + r.getName() + " não atende para retirada");
		checkItems(r, ro.getItens());
		deliveryFee(o);
		if (r.getMinimunOrder() != null && o.getTotalItens().compareTo(r.getMinimunOrder()) < 0)
			throw fail("Erro: O pedido mínimo de " + r.getName() + " é R$ " + r.getMinimunOrder().setScale(2));
		PaymentOrder p = o.getPayment().get(0);
		PaymentOption opt = p.getPaymentOption();
		if (opt == null || opt.getPaymentType() == null)
			throw fail("Erro: Escolha a forma de pagamento");
		PaymentType type = null;
		for (PaymentType t : r.getPaymentTypes())
			if (t.getCode().equals(opt.getPaymentType().getCode()))
				for (PaymentOption x : t.getPaymentOptions())
					if (x.getCode().equals(opt.getCode()))
						type = t;
		if (type == null)
			throw fail("Erro: Forma de pagamento não aceita por " + r.getName());
		if (is(type.getCreditCard())) {
			checkCard(p.getCreditCardOrder(), opt.getCode());
			String n = p.getCreditCardOrder().getNumber().replaceAll("\\D", "");
			CreditCardOrder masked = M.convertValue(p.getCreditCardOrder(), CreditCardOrder.class);
			masked.setNumber(n.substring(0, 6) + n.substring(6, n.length() - 4).replaceAll(".", "*") + n.substring(n.length() - 4));
			masked.setCvv(null);
			p.setCreditCardOrder(masked);
		}
		if (!is(o.getTogo()))
			o.getAddress().setLocation(cat.locations.get(locationOf(o)));
		long number = id();
		o.setNumber(number);
		o.setTime(now());
		o.setCustomer(open(c.account));
		o.setIntegrationCode(String.valueOf(number));
		if (o.getFavorite() == null)
			o.setFavorite(false);
		ro.setRestaurant(cat.view(r, is(o.getTogo()) ? null : locationOf(o)));
		ro.setStatus(new ArrayList<StatusOrder>());
		o.setStatus(new ArrayList<StatusOrder>());
		orders.put(number, o);
		ownerOf.put(number, c.id);
		status(o, "PEN", null);
		for (JsonNode w : data.get("deliveryWorkers"))
			for (JsonNode id : w.path("restaurantIds"))
				if (id.asInt() == r.getRestaurantId() && !is(o.getTogo())) {
					DeliveryOrder d = new DeliveryOrder();
					d.setId(id());
					d.setStatus(DeliveryOrder.Status.CRI);
					d.setOrder(o);
					d.setCustomer(o.getCustomer());
					d.setEstimatedCustomerTime(new Date(System.currentTimeMillis() + 60000L * o.getEstimatedDeliveryTime().intValue()));
					deliveries.put(d.getId(), d);
					courierOf.put(d.getId(), w.path("phoneNumber").asText());
				}
		// A stored order carries its estimated delivery as a time (yyyyMMddHHmmss), as the app's
		// OrderDetailsActivity reads it; the delivery fee reply keeps it in minutes.
		synchronized (ORDER_TIME) {
			o.setEstimatedDeliveryTime(new BigDecimal(ORDER_TIME.format(new Date(millis(o.getTime()) + 60000L * o.getEstimatedDeliveryTime().intValue()))));
		}
		return o;
	}

	/**
	 * Puts a new status first on the order (and its restaurant part), as data.json's orderStatus
	 * describes the code, and records the event. A restaurant that lets the order time out (TMO)
	 * has it cancelled (CAN) next.
	 */
	void status(Order o, String code, String message) {
		String description = data.get("orderStatus").path(code).asText(code) + (message == null || message.isEmpty() ? "" : " - " + message);
		StatusOrder s = bean(StatusOrder.class, "code", code, "description", description);
		o.getRestaurantOrder().get(0).getStatus().add(0, s);
		o.getStatus().add(0, s);
		modified.put(o.getNumber(), System.currentTimeMillis());
		StatusNotification e = new StatusNotification();
		e.setEventId(id());
		e.setType("STATUS");
		e.setDate(new Date());
		e.setOrder(o);
		e.setRestaurant(o.getRestaurantOrder().get(0).getRestaurant());
		e.setStatus(s);
		events.add(e);
		if (code.equals("TMO"))
			status(o, "CAN", null);
	}

	/** An order still waiting for the restaurant after the pdd_timeout (seconds) times out. */
	Order expire(Order o) {
		String last = o.getStatus().get(0).getCode();
		long timeout = 1000L * Long.parseLong(data.get("config").path("ifood.general.pdd_timeout").asText("295"));
		if ((last.equals("PEN") || last.equals("EVS")) && System.currentTimeMillis() - millis(o.getTime()) > timeout)
			status(o, "TMO", null);
		return o;
	}

	Order order(Long number) {
		Order o = number == null ? null : orders.get(number);
		if (o == null)
			throw fail("Erro: Pedido não encontrado");
		return expire(o);
	}

	/** The customer's order with that number. */
	Order order(Customer c, Long number) {
		Order o = order(number);
		if (!ownerOf.get(number).equals(c.id))
			throw fail("Erro: Pedido não encontrado");
		return o;
	}

	static final List<String> FINAL = Arrays.asList("CAN", "NET", "TMO", "CON");

	/**
	 * The customer's orders, newest first (favourite ones first when asked), filtered by number,
	 * days, favourite, required and forbidden (latest) status, paged by 10 when a page is given.
	 */
	List<Order> orders(Customer c, OrderFilter f, boolean favoritesFirst) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (!ownerOf.get(o.getNumber()).equals(c.id))
				continue;
			expire(o);
			String last = o.getStatus().get(0).getCode();
			if (f != null && (f.getOrderNumber() != null && !f.getOrderNumber().equals(o.getNumber())
					|| f.getDaysQty() != null && millis(o.getTime()) < System.currentTimeMillis() - f.getDaysQty() * 86400000L
					|| f.getFavorite() != null && !f.getFavorite().equals(o.getFavorite())
					|| f.getRequiredStatus() != null && !f.getRequiredStatus().isEmpty() && !codes(f.getRequiredStatus()).contains(last)
					|| f.getForbiddenStatus() != null && codes(f.getForbiddenStatus()).contains(last)))
				continue;
			list.add(0, o);
		}
		if (favoritesFirst)
			list.sort(Comparator.comparing((Order o) -> !is(o.getFavorite())));
		return Catalog.page(list, f == null ? null : f.getPage(), 10);
	}

	static List<String> codes(List<StatusOrder> statuses) {
		List<String> codes = new ArrayList<String>();
		for (StatusOrder s : statuses)
			codes.add(s.getCode());
		return codes;
	}

	// INTEGRATOR

	JsonNode integratorLogin(String email, String password) {
		for (JsonNode u : data.get("integratorUsers"))
			if (u.path("email").asText().equalsIgnoreCase(email == null ? "" : email.trim()) && u.path("password").asText().equals(password))
				return u;
		throw fail("Erro: Usuário ou senha inválidos");
	}

	static boolean owns(JsonNode user, Integer restaurantId) {
		for (JsonNode id : user.path("restaurantIds"))
			if (restaurantId != null && id.asInt() == restaurantId)
				return true;
		return false;
	}

	/** The integrator user's restaurant, by id or else by its POS (partner) code. */
	Restaurant restaurantOf(JsonNode user, Integer restaurantId, String posCode) {
		for (Restaurant r : cat.restaurants.values())
			if ((restaurantId != null ? restaurantId.equals(r.getRestaurantId()) : posCode != null && posCode.equals(r.getPartnerCode())) && owns(user, r.getRestaurantId()))
				return r;
		throw fail("Erro: Restaurante não encontrado para este usuário");
	}

	/** An order of the user's restaurants by its integration code. */
	Order integratorOrder(JsonNode user, String code) {
		for (Order o : orders.values())
			if (o.getIntegrationCode().equals(code) && owns(user, o.getRestaurantOrder().get(0).getRestaurant().getRestaurantId()))
				return expire(o);
		throw fail("Erro: Pedido não encontrado");
	}

	List<Order> modifiedOrders(JsonNode user, Long since) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders.values())
			if (owns(user, o.getRestaurantOrder().get(0).getRestaurant().getRestaurantId()) && modified.get(o.getNumber()) > (since == null ? 0 : since))
				list.add(expire(o));
		return list;
	}

	Order updateStatus(JsonNode user, String code, String status, String message) {
		Order o = integratorOrder(user, code);
		try {
			IntegratorStatus.fromStatusCode(status);
		} catch (IllegalArgumentException e) {
			throw fail("Erro: Status desconhecido: " + status);
		}
		if (FINAL.contains(o.getStatus().get(0).getCode()))
			throw fail("Erro: O pedido " + code + " já foi encerrado");
		status(o, status.toUpperCase(Locale.ROOT), message);
		return o;
	}

	// DELIVERY (couriers)

	DeliveryOrder delivery(Long id) {
		DeliveryOrder d = id == null ? null : deliveries.get(id);
		if (d == null)
			throw fail("Erro: Entrega não encontrada");
		return d;
	}

	List<DeliveryOrder> deliveries(String phoneNumber, Boolean mobileSynchronized, List<DeliveryOrder.Status> status) {
		String phone = phoneNumber == null ? "" : phoneNumber.replaceAll("\\D", "");
		boolean known = false;
		for (JsonNode w : data.get("deliveryWorkers"))
			known |= w.path("phoneNumber").asText().equals(phone);
		if (!known)
			throw fail("Erro: Entregador não cadastrado: " + phoneNumber);
		List<DeliveryOrder> list = new ArrayList<DeliveryOrder>();
		for (DeliveryOrder d : deliveries.values())
			if (courierOf.get(d.getId()).equals(phone) && (mobileSynchronized == null || mobileSynchronized == synced.contains(d.getId()))
					&& (status == null || status.isEmpty() || status.contains(d.getStatus())))
				list.add(d);
		return list;
	}

	/** The courier's update; a delivered order (ENT) is concluded (CON) for the customer. */
	DeliveryOrder updateDelivery(StubServer.Call c) throws ParseException {
		DeliveryOrder d = delivery(c.l("np"));
		d.setStatus(DeliveryOrder.Status.valueOf(c.need("s")));
		if (c.s("dt") != null)
			synchronized (TIME) {
				d.setActualDeviceTime(TIME.parse(c.s("dt")));
			}
		d.setRefusedReason(c.s("mr"));
		d.setWasRestaurantConfirmationCodeCorrect(c.b("ccrdc"));
		d.setWasLeavingConfirmationCodeCorrect(c.b("ccpdc"));
		d.setWasCustomerConfirmationCodeCorrect(c.b("cccdc"));
		d.setChangedPaymentOption(c.b("mudouFmPagto"));
		d.setChangedPaymentReason(c.s("mudouFmPagtoMotivo"));
		d.setWasSamplingDelivered(c.b("samplFoiEntr"));
		synced.add(d.getId());
		if (d.getStatus() == DeliveryOrder.Status.ENT && !FINAL.contains(d.getOrder().getStatus().get(0).getCode()))
			status(d.getOrder(), "CON", null);
		return d;
	}
}
