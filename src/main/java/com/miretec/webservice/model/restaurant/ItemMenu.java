/*
 * Read-only menu item: code and texts, a logo address, three prices and the Garnish choices a
 * customer picks from. Each choice lists GarnishItemMenu options, which an order turns into
 * GarnishItemOrder entries. Every getter returns its field as stored and computes nothing.
 */
package com.miretec.webservice.model.restaurant;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Menu item. unitMinPrice is the lowest price reachable through its choices ("a partir de") and
 * unitOriginalPrice the price before a promotion.
 */
public class ItemMenu implements Serializable {

	private static final long serialVersionUID = -2606373437695083560L;

	private String code;

	private String description;

	private String details;

	private String logoUrl;

	private BigDecimal unitPrice;

	private BigDecimal unitMinPrice;

	private BigDecimal unitOriginalPrice;

	/**
	 * needChoices is a Boolean object, so null is possible as well as true and false, and unboxing
	 * it unchecked would throw.
	 */
	private Boolean needChoices;

	private List<Garnish> choices;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getDetails() {
		return details;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public BigDecimal getUnitMinPrice() {
		return unitMinPrice;
	}

	public BigDecimal getUnitOriginalPrice() {
		return unitOriginalPrice;
	}

	public Boolean getNeedChoices() {
		return needChoices;
	}

	public List<Garnish> getChoices() {
		return choices;
	}
}
