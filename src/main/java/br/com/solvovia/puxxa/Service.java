package br.com.solvovia.puxxa;

/**
 * Paths of the Puxxa API services, appended to the api, sandbox or development host.
 */
public enum Service {
	SUBSCRIBE("/subscribe"),
	TOPIC("/topic"),
	TOPIC_UPDATE("/topic/update"),
	NOTIFICATION("/notification"),
	NOTIFICATION_OPENED("/track/notification"),
	APPLICATION_OPENED("/track/application");

	private final String path;

	private Service(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
