package com.miretec.webservice.model.restaurant;

import java.io.Serializable;

/**
 * Customer evaluation of an order, sent by IFoodAgent.evaluateOrder.
 */
public class OrderEvaluation implements Serializable {

	private static final long serialVersionUID = 3437982380378643136L;
}
