package com.drabeza.hermes.sdk.bean.request;

/**
 * Stand-in for the Hermes SDK request bean SendPincodeRequest: only named in
 * IHermesSDK's method signatures; no caller reads or calls anything in it.
 */
public class SendPincodeRequest {
}
