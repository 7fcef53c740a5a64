package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's Tracker: nothing is sent anywhere. Each hit is kept in memory
 * (getSentHits) as the fields set on the tracker, then the hit's own fields, plus "&tid".
 */
public class Tracker {

	private final String trackingId;
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		if (params != null) {
			hit.putAll(params);
		}
		if (trackingId != null) {
			hit.put("&tid", trackingId);
		}
		sentHits.add(hit);
	}

	public List<Map<String, String>> getSentHits() {
		return sentHits;
	}
}
