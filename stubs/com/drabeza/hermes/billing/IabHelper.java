package com.drabeza.hermes.billing;

/**
 * Stand-in for the Hermes SDK's in-app billing helper: only its listener types are named, in
 * IHermesSDK's billing methods. The stand-in SDK never sets up billing, so no listener is ever
 * called back.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
	}

	public interface QueryInventoryFinishedListener {
	}

	public interface OnIabPurchaseFinishedListener {
	}
}
