package br.com.solvovia.puxxa;

/**
 * Result of {@link SubscribeTask}.
 */
public interface SubscribeCallback {
	public void onSuccess();

	public void onFail(String message);
}
