package com.miretec.webservice.model.order;

import com.miretec.webservice.model.restaurant.GarnishItemMenu;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An item picked in a choice of an ordered item. qty counts for the whole ordered item, not per
 * unit. Every property has a getter and a setter, as ItemOrder.clone copies it with BeanUtils.
 */
public class GarnishItemOrder implements Serializable {

	private static final long serialVersionUID = 1436015257537352756L;

	private String code;

	private String description;

	private String details;

	private BigDecimal unitPrice;

	private BigDecimal addition;

	private BigDecimal discount;

	private BigDecimal qty;

	public GarnishItemOrder() {
	}

	/**
	 * Copies code, description, details and unit price of the menu option; quantity stays null.
	 */
	public GarnishItemOrder(GarnishItemMenu garnishItemMenu) {
		this.code = garnishItemMenu.getCode();
		this.description = garnishItemMenu.getDescription();
		this.details = garnishItemMenu.getDetails();
		this.unitPrice = garnishItemMenu.getUnitPrice();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public BigDecimal getAddition() {
		return addition;
	}

	public void setAddition(BigDecimal addition) {
		this.addition = addition;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	/**
	 * (unitPrice + addition - discount) * qty, nulls counting as zero.
	 */
	public BigDecimal getTotalValue() {
		if (unitPrice == null || qty == null) {
			return new BigDecimal(0);
		}
		return unitPrice.add(addition == null ? new BigDecimal(0) : addition)
				.subtract(discount == null ? new BigDecimal(0) : discount).multiply(qty);
	}

}
