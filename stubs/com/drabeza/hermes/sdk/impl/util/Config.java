package com.drabeza.hermes.sdk.impl.util;

/**
 * Stand-in for the Hermes SDK's Config: the small icon of the SDK's push notifications, a drawable
 * resource id that init takes from its "NOTIFICATION_ICON" id (0 until then: the push service then
 * uses a system icon).
 */
public class Config {

	public static int notificationIcon;
}
