package com.drabeza.hermes.sdk.exceptions;

/**
 * Stand-in for the Hermes SDK's GooglePlayException, declared by
 * IHermesSDK.isGooglePlaySubscriptionExpiredStore.
 */
public class GooglePlayException extends Exception {

	private static final long serialVersionUID = 1L;
}
