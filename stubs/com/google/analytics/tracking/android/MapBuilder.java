package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder: builds a hit's fields under the Measurement
 * Protocol parameter names ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev" event, "&ti"/"&ta"/"&tr"/"&tt"/
 * "&ts" transaction, "&in"/"&ic"/"&iv"/"&ip"/"&iq" item, "&cu" currency). Null values are left out.
 */
public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder(String hitType) {
		set("&t", hitType);
	}

	private MapBuilder set(String key, Object value) {
		if (value != null) {
			map.put(key, String.valueOf(value));
		}
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder("event").set("&ec", category).set("&ea", action).set("&el", label).set("&ev", value);
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue, Double tax,
			Double shipping, String currencyCode) {
		return new MapBuilder("transaction").set("&ti", transactionId).set("&ta", affiliation).set("&tr", revenue)
				.set("&tt", tax).set("&ts", shipping).set("&cu", currencyCode);
	}

	public static MapBuilder createItem(String transactionId, String name, String sku, String category, Double price,
			Long quantity, String currencyCode) {
		return new MapBuilder("item").set("&ti", transactionId).set("&in", name).set("&ic", sku).set("&iv", category)
				.set("&ip", price).set("&iq", quantity).set("&cu", currencyCode);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
