package stubserver;

import br.com.solvovia.puxxa.Service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stub of the push notification API that PuxxaTask calls (the paths of br.com.solvovia.puxxa.Service,
 * GET with the parameters in the query). Answers {"status":"success","data":...} or
 * {"status":"error","code":...,"message":...}. Subscribers, their topics and notifications live in
 * memory; the topics, and the notifications each new subscriber receives, come from
 * stubs/stubserver/push.json (read relative to the project root). A new subscriber follows every topic.
 */
public class PushService {
	private static final String SEED = "stubs/stubserver/push.json";

	private final JsonArray topics;
	private final JsonArray welcomeNotifications;
	private final Map<String, Subscriber> subscribers = new HashMap<String, Subscriber>();
	private long nextNotificationId = 1;

	private static class Subscriber {
		String regid;
		String login;
		int opens;
		final Set<Long> topics = new TreeSet<Long>();
		final List<JsonObject> notifications = new ArrayList<JsonObject>();
	}

	private PushService(JsonObject seed) {
		topics = seed.getAsJsonArray("topics");
		welcomeNotifications = seed.getAsJsonArray("notifications");
	}

	public static void register(HttpServer server) {
		final PushService push;
		try {
			push = new PushService(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject());
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + SEED + " (run from the project root)", e);
		}
		for (final Service service : Service.values())
			server.createContext(service.getPath(), exchange -> push.handle(service, exchange));
	}

	private void handle(Service service, HttpExchange exchange) throws IOException {
		JsonObject reply;
		if (!exchange.getRequestURI().getPath().equals(service.getPath())) {
			reply = error("ERROR_PATH", "Unknown path");
		} else {
			synchronized (this) {
				reply = answer(service, query(exchange.getRequestURI().getRawQuery()));
			}
		}
		byte[] body = asciiJson(reply).getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonObject answer(Service service, Map<String, String> p) {
		if (p.get("service") == null || p.get("token") == null)
			return error("ERROR_PARAMETER", "Missing parameter: service or token");
		if (service == Service.SUBSCRIBE)
			return subscribe(p);

		Subscriber s = subscribers.get(p.get("subscriber"));
		if (s == null)
			return error("ERROR_PARAMETER", "Missing or unknown parameter: subscriber");

		switch (service) {
		case TOPIC:
			return success(topicsOf(s));
		case TOPIC_UPDATE:
			Long key = toLong(p.get("key"));
			if (key == null || !topicKeys().contains(key))
				return error("ERROR_PARAMETER", "Unknown parameter: key");
			if ("true".equals(p.get("subscribe")))
				s.topics.add(key);
			else
				s.topics.remove(key);
			return success(topicsOf(s));
		case NOTIFICATION:
			int size = s.notifications.size();
			Long limit = toLong(p.get("limit"));
			Long page = toLong(p.get("page"));
			int perPage = limit != null ? limit.intValue() : size;
			int from = Math.min(size, (page != null && page > 1 ? page.intValue() - 1 : 0) * perPage);
			JsonArray list = new JsonArray();
			for (JsonObject n : s.notifications.subList(from, Math.min(size, from + perPage)))
				list.add(n);
			return success(list);
		case NOTIFICATION_OPENED:
			Long id = toLong(p.get("notification"));
			for (JsonObject n : s.notifications) {
				if (id != null && id == n.get("id").getAsLong()) {
					n.addProperty("read", true);
					return success(n);
				}
			}
			return error("ERROR_PARAMETER", "Unknown parameter: notification");
		default: // APPLICATION_OPENED
			JsonObject data = new JsonObject();
			data.addProperty("opens", ++s.opens);
			return success(data);
		}
	}

	/**
	 * The subscriber given, else the one holding this regid, else a new one; login is kept when none
	 * is given.
	 */
	private JsonObject subscribe(Map<String, String> p) {
		String regid = p.get("regid");
		if (regid == null)
			return error("ERROR_PARAMETER", "Missing parameter: regid");

		String id = p.get("subscriber");
		Subscriber s = subscribers.get(id);
		for (Map.Entry<String, Subscriber> e : subscribers.entrySet()) {
			if (s == null && regid.equals(e.getValue().regid)) {
				id = e.getKey();
				s = e.getValue();
			}
		}
		if (s == null) {
			id = UUID.randomUUID().toString();
			s = new Subscriber();
			s.topics.addAll(topicKeys());
			for (JsonElement n : welcomeNotifications) {
				JsonObject copy = n.getAsJsonObject().deepCopy();
				copy.addProperty("id", nextNotificationId++);
				copy.addProperty("read", false);
				s.notifications.add(copy);
			}
			subscribers.put(id, s);
		}
		s.regid = regid;
		if (p.get("login") != null)
			s.login = p.get("login");

		JsonObject data = new JsonObject();
		data.addProperty("subscriber", id);
		data.addProperty("login", s.login);
		return success(data);
	}

	private JsonArray topicsOf(Subscriber s) {
		JsonArray list = new JsonArray();
		for (JsonElement t : topics) {
			JsonObject topic = t.getAsJsonObject().deepCopy();
			topic.addProperty("subscribed", s.topics.contains(topic.get("key").getAsLong()));
			list.add(topic);
		}
		return list;
	}

	private Set<Long> topicKeys() {
		Set<Long> keys = new TreeSet<Long>();
		for (JsonElement t : topics)
			keys.add(t.getAsJsonObject().get("key").getAsLong());
		return keys;
	}

	private static JsonObject success(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "success");
		reply.add("data", data);
		return reply;
	}

	private static JsonObject error(String code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "error");
		reply.addProperty("code", code);
		reply.addProperty("message", message);
		return reply;
	}

	private static Long toLong(String value) {
		try {
			return value == null ? null : Long.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Empty values count as absent, as the client never sends them.
	 */
	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		StubServer.parse(rawQuery, params);
		params.values().removeIf(String::isEmpty);
		return params;
	}

	/**
	 * Non-ASCII characters as \\u escapes: the client reads the reply in the platform's charset.
	 */
	private static String asciiJson(JsonElement json) {
		StringBuilder sb = new StringBuilder();
		for (char c : json.toString().toCharArray())
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return sb.toString();
	}
}
