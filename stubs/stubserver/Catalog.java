package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.Cuisine;
import com.miretec.webservice.model.restaurant.FoodType;
import com.miretec.webservice.model.restaurant.ItemMenu;
import com.miretec.webservice.model.restaurant.OpeningHour;
import com.miretec.webservice.model.restaurant.PaymentOption;
import com.miretec.webservice.model.restaurant.PaymentType;
import com.miretec.webservice.model.restaurant.PromoItem;
import com.miretec.webservice.model.restaurant.Restaurant;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.M;
import static stubserver.StubServer.bean;
import static stubserver.StubServer.is;

/**
 * Catalogue part of the ordering web service stand-in (StubServer): states and cities, locations
 * (streets with zip codes), restaurants with menus, cuisines, payment types, opening hours and
 * delivery areas (fee, time and distance per location), all read from data.json. The integrator
 * calls change restaurants, menus and areas in memory.
 */
final class Catalog {

	/** Delivery of one restaurant to one location. */
	static final class Area {
		BigDecimal fee;
		Integer time;
		BigDecimal distance;
	}

	static final int PAGE = 30;

	final JsonNode data;
	final Map<Long, Location> locations = new LinkedHashMap<Long, Location>();
	final Map<Integer, Restaurant> restaurants = new LinkedHashMap<Integer, Restaurant>();
	final Map<Integer, Map<Long, Area>> areas = new HashMap<Integer, Map<Long, Area>>();
	final Map<Integer, List<String>> cuisinesOf = new HashMap<Integer, List<String>>();
	final Map<Integer, JsonNode> hours = new HashMap<Integer, JsonNode>();

	Catalog(JsonNode data) throws IOException {
		this.data = data;
		for (JsonNode n : data.get("locations")) {
			Location l = M.treeToValue(n, Location.class);
			locations.put(l.getLocationId(), l);
		}
		for (JsonNode n : data.get("restaurants")) {
			Restaurant r = M.treeToValue(n, Restaurant.class);
			Integer id = r.getRestaurantId();
			restaurants.put(id, r);
			List<String> codes = new ArrayList<String>();
			List<FoodType> foods = new ArrayList<FoodType>();
			for (JsonNode c : n.path("cuisines")) {
				codes.add(c.asText());
				ObjectNode f = cuisine(c.asText()).deepCopy();
				f.put("description", f.path("name").asText());
				foods.add(M.treeToValue(f, FoodType.class));
			}
			cuisinesOf.put(id, codes);
			r.setFoodTypes(foods);
			r.setMainFoodType(foods.isEmpty() ? null : foods.get(0));
			List<PaymentType> types = new ArrayList<PaymentType>();
			for (JsonNode c : n.path("payments"))
				types.add(paymentType(c.asText()));
			r.setPaymentTypes(types);
			hours.put(id, n.path("hours"));
			List<OpeningHour> opening = new ArrayList<OpeningHour>();
			for (Map.Entry<String, JsonNode> h : iterable(n.path("hours"))) {
				OpeningHour o = new OpeningHour();
				o.setDayOfWeek(h.getKey());
				o.setOpeningTime(time(h.getValue().asText().split("-")[0], null));
				o.setClosingTime(time(h.getValue().asText().split("-")[1], null));
				opening.add(o);
			}
			r.setOpeningHours(opening);
			Map<Long, Area> a = new LinkedHashMap<Long, Area>();
			for (JsonNode an : n.path("areas"))
				a.put(an.get("locationId").asLong(), M.treeToValue(an, Area.class));
			areas.put(id, a);
		}
	}

	static Iterable<Map.Entry<String, JsonNode>> iterable(final JsonNode n) {
		return () -> n.fields();
	}

	/** "HH:mm" on the given day (or 1 Jan 1970), in this machine's time zone. */
	static Date time(String hhmm, Date day) {
		Calendar c = Calendar.getInstance();
		if (day == null)
			c.setTimeInMillis(0);
		else
			c.setTime(day);
		String[] t = hhmm.trim().split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (day == null)
			c.set(1970, Calendar.JANUARY, 1);
		return c.getTime();
	}

	JsonNode cuisine(String code) {
		for (JsonNode c : data.get("cuisines"))
			if (c.path("code").asText().equals(code))
				return c;
		throw new IllegalStateException("data.json: unknown cuisine " + code);
	}

	PaymentType paymentType(String code) throws IOException {
		for (JsonNode t : data.get("paymentTypes"))
			if (t.path("code").asText().equals(code))
				return M.treeToValue(t, PaymentType.class);
		throw new IllegalStateException("data.json: unknown payment type " + code);
	}

	/** Lower case, without accents, trimmed. */
	static String norm(String s) {
		return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	/** Every word of the query is found in the text (accents and case ignored). */
	static boolean words(String query, String text) {
		String t = norm(text);
		for (String w : norm(query).split("[^a-z0-9]+"))
			if (!w.isEmpty() && !t.contains(w))
				return false;
		return true;
	}

	// ADDRESS

	JsonNode state(String state) {
		for (JsonNode s : data.get("states"))
			if (norm(state).equals(norm(s.path("code").asText())) || norm(state).equals(norm(s.path("name").asText())))
				return s;
		return null;
	}

	List<String> cities(String state) {
		JsonNode s = state(state);
		if (s == null)
			throw StubServer.fail("Erro: Estado não atendido: " + state);
		List<String> cities = new ArrayList<String>();
		for (JsonNode c : s.get("cities"))
			cities.add(c.asText());
		return cities;
	}

	List<Location> byZipCode(String zipCode, String address) {
		String digits = zipCode == null ? "" : zipCode.replaceAll("\\D", "");
		if (digits.isEmpty())
			throw StubServer.fail("Erro: Informe o CEP");
		List<Location> found = new ArrayList<Location>();
		for (Location l : locations.values())
			if (l.getZipCode() == Long.parseLong(digits) && (address == null || words(address, l.getAddress())))
				found.add(l);
		return found;
	}

	List<Location> byName(String address, String state, String city) {
		JsonNode s = state(state);
		List<Location> found = new ArrayList<Location>();
		for (Location l : locations.values())
			if (s != null && norm(s.path("code").asText()).equals(norm(l.getState())) && norm(city).equals(norm(l.getCity()))
					&& address != null && !norm(address).isEmpty() && words(address, l.getAddress()))
				found.add(l);
		return found;
	}

	/** Kilometres from the location's point (lat/lon in data.json) to the given one. */
	double distance(Location l, double lat, double lon) {
		JsonNode n = node(l.getLocationId());
		double dLat = Math.toRadians(n.path("lat").asDouble() - lat), dLon = Math.toRadians(n.path("lon").asDouble() - lon);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(n.path("lat").asDouble())) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	JsonNode node(Long locationId) {
		for (JsonNode n : data.get("locations"))
			if (n.path("locationId").asLong() == locationId)
				return n;
		return M.createObjectNode();
	}

	/** Locations within radius km (1 when not given), nearest first; with a city, only that city's. */
	List<Location> near(final double lat, final double lon, Double radius, String city) {
		List<Location> found = new ArrayList<Location>();
		for (Location l : locations.values())
			if ((radius == null || distance(l, lat, lon) <= radius) && (city == null || norm(city).equals(norm(l.getCity()))))
				found.add(l);
		found.sort(Comparator.comparingDouble((Location l) -> distance(l, lat, lon)));
		return found;
	}

	// RESTAURANTS

	Restaurant restaurant(Integer id) {
		Restaurant r = id == null ? null : restaurants.get(id);
		if (r == null)
			throw StubServer.fail("Erro: Restaurante não encontrado");
		return r;
	}

	Area area(Integer restaurantId, Long locationId) {
		return locationId == null ? null : areas.get(restaurantId).get(locationId);
	}

	/** The restaurant as lists show it: without its menu, with the delivery time and distance to the location. */
	Restaurant view(Restaurant r, Long locationId) {
		Restaurant v = M.convertValue(r, Restaurant.class);
		v.setMenu(null);
		Area a = area(r.getRestaurantId(), locationId);
		if (a != null) {
			v.setDeliveryTime(a.time);
			v.setDistance(a.distance);
		}
		return v;
	}

	/**
	 * Restaurants matching the filter (RestaurantFilter's JSON) as views: delivery ones need an
	 * area at the location, pickup ones only support for it; offline ones only when call is asked,
	 * closed ones last or (opened) left out; then name, restaurant, cuisines (codes) and payment
	 * options (codes). Sorted by the app's sort codes: 0 relevance, 2 name, 11 evaluation,
	 * 14 distance, 10 delivery time, 4 price.
	 */
	List<Restaurant> find(JsonNode f) {
		List<Restaurant> found = new ArrayList<Restaurant>();
		boolean togo = f.path("togo").asBoolean();
		Long locationId = f.hasNonNull("locationId") ? f.get("locationId").asLong() : null;
		List<String> cuisines = strings(f.path("cuisineTypes")), payments = strings(f.path("paymentType"));
		for (Restaurant r : restaurants.values()) {
			if (togo && !is(r.getSupportsTogo()) || f.path("delivery").asBoolean() && !is(r.getSupportsDelivery())
					|| !togo && locationId != null && area(r.getRestaurantId(), locationId) == null
					|| !f.path("call").asBoolean() && is(r.getOffline()) || f.path("opened").asBoolean() && is(r.getClosed())
					|| f.hasNonNull("restaurantId") && f.get("restaurantId").asInt() != r.getRestaurantId())
				continue;
			if (f.hasNonNull("descriptionName") && !words(f.get("descriptionName").asText(), r.getName() + " " + r.getDescription() + " " + cuisineNames(r)))
				continue;
			if (!cuisines.isEmpty() && disjoint(cuisines, cuisinesOf.get(r.getRestaurantId())) || !payments.isEmpty() && disjoint(payments, optionCodes(r)))
				continue;
			found.add(view(r, togo ? null : locationId));
		}
		Comparator<Restaurant> by;
		String sort = f.path("sort").asText("0");
		if (sort.equals("2"))
			by = Comparator.comparing((Restaurant r) -> norm(r.getName()));
		else if (sort.equals("11"))
			by = Comparator.comparing((Restaurant r) -> nz(r.getEvaluation())).reversed();
		else if (sort.equals("14"))
			by = Comparator.comparing((Restaurant r) -> nz(r.getDistance()));
		else if (sort.equals("10"))
			by = Comparator.comparing((Restaurant r) -> r.getDeliveryTime() == null ? 0 : r.getDeliveryTime());
		else if (sort.equals("4"))
			by = Comparator.comparing((Restaurant r) -> nz(r.getAvgPrice()));
		else
			by = Comparator.comparing((Restaurant r) -> nz(r.getScore())).reversed();
		found.sort(Comparator.comparing((Restaurant r) -> is(r.getClosed())).thenComparing(by));
		return found;
	}

	static List<String> strings(JsonNode array) {
		List<String> list = new ArrayList<String>();
		for (JsonNode n : array)
			list.add(n.asText());
		return list;
	}

	static BigDecimal nz(BigDecimal b) {
		return b == null ? BigDecimal.ZERO : b;
	}

	static boolean disjoint(List<String> a, List<String> b) {
		for (String s : a)
			if (b.contains(s))
				return false;
		return true;
	}

	String cuisineNames(Restaurant r) {
		StringBuilder s = new StringBuilder();
		for (String c : cuisinesOf.get(r.getRestaurantId()))
			s.append(cuisine(c).path("name").asText()).append(' ');
		return s.toString();
	}

	static List<String> optionCodes(Restaurant r) {
		List<String> codes = new ArrayList<String>();
		for (PaymentType t : r.getPaymentTypes())
			for (PaymentOption o : t.getPaymentOptions())
				codes.add(o.getCode());
		return codes;
	}

	/** One page (of size rows, from 1) of the list; all rows without a page. */
	static <T> List<T> page(List<T> all, Integer page, int size) {
		if (page == null || page < 1)
			return all;
		return new ArrayList<T>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
	}

	/** Items on promotion (with an original price) of the restaurants the filter finds. */
	List<PromoItem> promos(JsonNode f) {
		List<PromoItem> promos = new ArrayList<PromoItem>();
		for (Restaurant v : find(f))
			for (CategoryMenu c : restaurants.get(v.getRestaurantId()).getMenu())
				for (ItemMenu i : c.getItens())
					if (i.getUnitOriginalPrice() != null && (!f.hasNonNull("itemPromoCode") || f.get("itemPromoCode").asText().equals(i.getCode())))
						promos.add(bean(PromoItem.class, "restaurant", v, "itemMenu", i));
		return promos;
	}

	/** Cuisines of the restaurants delivering to the location (all without one), in data order. */
	List<Cuisine> cuisines(Long locationId) throws IOException {
		List<Cuisine> cuisines = new ArrayList<Cuisine>();
		for (JsonNode c : data.get("cuisines"))
			for (Restaurant r : restaurants.values())
				if ((locationId == null || area(r.getRestaurantId(), locationId) != null) && cuisinesOf.get(r.getRestaurantId()).contains(c.path("code").asText())) {
					cuisines.add(M.treeToValue(c, Cuisine.class));
					break;
				}
		return cuisines;
	}

	/** Payment options accepted by the restaurants delivering to the location, each with its type. */
	List<PaymentOption> paymentOptions(Long locationId) {
		Map<String, PaymentOption> options = new LinkedHashMap<String, PaymentOption>();
		for (Restaurant r : restaurants.values())
			if (locationId == null || area(r.getRestaurantId(), locationId) != null)
				for (PaymentType t : r.getPaymentTypes())
					for (PaymentOption o : t.getPaymentOptions())
						if (!options.containsKey(t.getCode() + "/" + o.getCode())) {
							PaymentType type = M.convertValue(t, PaymentType.class);
							type.setPaymentOptions(null);
							options.put(t.getCode() + "/" + o.getCode(), new PaymentOption(o, type));
						}
		return new ArrayList<PaymentOption>(options.values());
	}

	/**
	 * Times the restaurant can deliver a scheduled order: every half hour of its opening hours
	 * today and tomorrow, from now plus its delivery time.
	 */
	List<Date> deliveryDates(Restaurant r, Long locationId) {
		if (!is(r.getSupportsSchedule()))
			throw StubServer.fail("Erro: O restaurante não aceita pedidos agendados");
		Area a = area(r.getRestaurantId(), locationId);
		long first = System.currentTimeMillis() + 60000L * (a != null ? a.time : r.getDeliveryTime());
		String[] days = { "DOM", "SEG", "TER", "QUA", "QUI", "SEX", "SAB" };
		List<Date> dates = new ArrayList<Date>();
		Calendar day = Calendar.getInstance();
		for (int d = 0; d < 2; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			JsonNode h = hours.get(r.getRestaurantId()).path(days[day.get(Calendar.DAY_OF_WEEK) - 1]);
			if (h.isMissingNode())
				continue;
			long close = time(h.asText().split("-")[1], day.getTime()).getTime();
			for (long t = time(h.asText().split("-")[0], day.getTime()).getTime(); t <= close; t += 30 * 60000L)
				if (t >= first)
					dates.add(new Date(t));
		}
		return dates;
	}
}
