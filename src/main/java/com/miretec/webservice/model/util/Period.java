package com.miretec.webservice.model.util;

import java.io.Serializable;

/**
 * Date range of an order search (OrderFilter).
 */
public class Period implements Serializable {

	private static final long serialVersionUID = -2845298649122685129L;
}
