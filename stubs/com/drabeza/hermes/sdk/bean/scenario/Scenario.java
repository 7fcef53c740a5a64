package com.drabeza.hermes.sdk.bean.scenario;

/**
 * Stand-in for the Hermes SDK scenario bean Scenario: only named in
 * IHermesSDK's method signatures; no caller reads or calls anything in it.
 */
public class Scenario {
}
