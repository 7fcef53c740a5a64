package com.drabeza.hermes.sdk.bean.response;

/**
 * Stand-in for the Hermes SDK response bean UpdatePostResponse: only named in
 * IHermesSDK's method signatures; no caller reads or calls anything in it.
 */
public class UpdatePostResponse {
}
