package com.miretec.webservice.model.delivery;

import java.io.Serializable;

/**
 * Courier who carries a DeliveryOrder.
 */
public class DeliveryWorker implements Serializable {

	private static final long serialVersionUID = 1965114579805781570L;
}
