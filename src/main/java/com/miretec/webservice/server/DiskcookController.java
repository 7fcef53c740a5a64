/*
 * Collects top-level path prefixes for the delivery-order, tracking, push and version groups,
 * which DiskcookRequest joins to action segments.
 */
package com.miretec.webservice.server;

public final class DiskcookController {

	public static final String	API								= "/api";

	public static final String	DELIVERY_ORDER					= "/deliveryOrder";

	public static final String	TRACKING						= "/tracking";

	public static final String	PUSH							= "/push";
	
	public static final String	VERSION							= "/version";

}
