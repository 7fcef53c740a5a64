/*
 * Payment kind with a code, a description, a credit-card flag and its options, all settable.
 * PaymentOption's copy constructor takes the type it was chosen from, so a copied option can point
 * back to its type.
 */
package com.miretec.webservice.model.restaurant;

import java.io.Serializable;
import java.util.List;

/**
 * Kind of payment (code "1" credit card, "3" cash...) grouping its payment options.
 */
public class PaymentType implements Serializable {

	private static final long serialVersionUID = -2055174854289397437L;

	private String code;

	private String description;

	private Boolean creditCard;

	/**
	 * setPaymentOptions stores the list as given and does not set each option's paymentType.
	 */
	private List<PaymentOption> paymentOptions;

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

	public Boolean getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(Boolean creditCard) {
		this.creditCard = creditCard;
	}

	public List<PaymentOption> getPaymentOptions() {
		return paymentOptions;
	}

	public void setPaymentOptions(List<PaymentOption> paymentOptions) {
		this.paymentOptions = paymentOptions;
	}
}
