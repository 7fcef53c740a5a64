package com.drabeza.hermes.sdk.enums;

/**
 * Stand-in for the Hermes SDK enum EventsEnum: only named in
 * IHermesSDK's method signatures; no caller reads or calls anything in it.
 */
public enum EventsEnum {
}
