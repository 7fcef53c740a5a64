/*
 * Listener shared by topic fetches and updates; the topics dialog ignores a null list and shows
 * the failure text as a toast.
 */
package br.com.solvovia.puxxa;

import br.com.solvovia.puxxa.model.Topic;

import java.util.List;

/**
 * Result of {@link TopicTask}.
 */
public interface TopicCallback {
	public void onSuccess(List<Topic> topics);

	public void onFail(String message);
}
