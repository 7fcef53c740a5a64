/*
 * Builds full request paths by appending action segments to DiskcookController prefixes; for
 * example, ORDER_UPDATE becomes /deliveryOrder/update.
 */
package com.miretec.webservice.server;

public class DiskcookRequest extends Request {

	/**
	 * Only this path sits under the /api prefix, giving /api/ping; the others start directly with
	 * their group segment.
	 */
	public static final String	PING							= DiskcookController.API + "/ping";

	public static final String	ORDER_UPDATE					= DiskcookController.DELIVERY_ORDER + "/update";

	public static final String	ORDER_RECEIPT					= DiskcookController.DELIVERY_ORDER + "/notifyReceipt";

	public static final String	ORDER_LIST						= DiskcookController.DELIVERY_ORDER + "/list";

	public static final String	TRACKING_TRACK					= DiskcookController.TRACKING + "/track";

	public static final String	VERSION_VERIFY					= DiskcookController.VERSION + "/verify";

}
