package com.drabeza.hermes.sdk.impl.controller;

import com.drabeza.hermes.sdk.impl.UserContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Hermes SDK's PushController. There is no Hermes server here: each push report
 * is kept in memory as "<package> received <id>" or "<package> open <id>" so a test can see it.
 */
public class PushController {

	private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private PushController() {
	}

	public static void pushReceived(UserContext userContext, String id) {
		reports.add(userContext.getContext().getPackageName() + " received " + id);
	}

	public static void pushOpen(UserContext userContext, String id) {
		reports.add(userContext.getContext().getPackageName() + " open " + id);
	}

	public static List<String> getReports() {
		return reports;
	}
}
