package com.drabeza.hermes.sdk.bean;

/**
 * Stand-in for the Hermes SDK bean InitObject: only named in
 * IHermesSDK's method signatures; no caller reads or calls anything in it.
 */
public class InitObject {
}
