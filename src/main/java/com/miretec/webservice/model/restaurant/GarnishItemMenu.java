/*
 * One option inside a menu choice: code, description, details and unit price, all read-only.
 * GarnishItemOrder's constructor copies these four values into an ordered item and leaves the
 * quantity to be set.
 */
package com.miretec.webservice.model.restaurant;

import java.io.Serializable;
import java.math.BigDecimal;

public class GarnishItemMenu implements Serializable {

	private static final long serialVersionUID = 3421122962023042050L;

	private String code;

	private String description;

	private String details;

	private BigDecimal unitPrice;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getDetails() {
		return details;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}
}
