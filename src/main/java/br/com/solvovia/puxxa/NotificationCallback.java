/*
 * Listener for a notification fetch: it gets the list on success or a message text on failure.
 */
package br.com.solvovia.puxxa;

import br.com.solvovia.puxxa.model.Notification;

import java.util.List;

/**
 * Result of {@link NotificationTask}.
 */
public interface NotificationCallback {
	public void onSucess(List<Notification> notifications);

	public void onFail(String message);
}
