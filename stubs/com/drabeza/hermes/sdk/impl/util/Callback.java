package com.drabeza.hermes.sdk.impl.util;

/**
 * Stand-in for the Hermes SDK's Callback: only named in IHermesSDK.billingSuccess; never called
 * back, as the stand-in has no purchases.
 */
public interface Callback<T> {
}
