package com.drabeza.hermes.sdk;

import com.drabeza.hermes.sdk.impl.StandInHermesSDK;

/**
 * Stand-in for the Hermes SDK's factory: hands out the one stand-in IHermesSDK of the process.
 */
public class HermesSDKFactory {

	private static IHermesSDK hermesSDK;

	private HermesSDKFactory() {
	}

	public static synchronized IHermesSDK getHermesSDK() {
		if (hermesSDK == null) {
			hermesSDK = new StandInHermesSDK();
		}
		return hermesSDK;
	}
}
