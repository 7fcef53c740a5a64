package br.com.solvovia.puxxa.model;

/**
 * A topic the subscriber may follow, as listed by the Puxxa API (parsed by Gson).
 */
public class Topic {
	private Long key;
	private String name;
	private boolean subscribed;

	public Long getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public boolean getSubscribed() {
		return subscribed;
	}
}
