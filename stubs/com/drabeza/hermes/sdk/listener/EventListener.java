package com.drabeza.hermes.sdk.listener;

/**
 * Stand-in for the Hermes SDK listener EventListener: only named in
 * IHermesSDK's method signatures; no caller reads or calls anything in it.
 */
public interface EventListener {
}
