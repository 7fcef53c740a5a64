package br.com.solvovia.puxxa.model;

/**
 * A notification sent to the subscriber, as listed by the Puxxa API (parsed by Gson).
 */
public class Notification {
	private Long id;
	private String message;
	private String userDefinedParam;
	private boolean read;

	public Long getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * JSON with the "action" and "value" of the push.
	 */
	public String getUserDefinedParam() {
		return userDefinedParam;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
