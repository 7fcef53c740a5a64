package com.miretec.webservice.model.restaurant;

import java.io.Serializable;

/**
 * One way to pay within a PaymentType, e.g. a card brand (codes "VIS", "MC", "AM", "DNR").
 */
public class PaymentOption implements Serializable {

	private static final long serialVersionUID = 2814291519035989469L;

	private String code;

	private String description;

	private String instruction;

	private Boolean acceptChange;

	private PaymentType paymentType;

	public PaymentOption() {
	}

	/**
	 * Copy of the option, tied to the payment type it was chosen from.
	 */
	public PaymentOption(PaymentOption paymentOption, PaymentType paymentType) {
		this.code = paymentOption.getCode();
		this.description = paymentOption.getDescription();
		this.instruction = paymentOption.getInstruction();
		this.acceptChange = paymentOption.getAcceptChange();
		this.paymentType = paymentType;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getInstruction() {
		return instruction;
	}

	public Boolean getAcceptChange() {
		return acceptChange;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}
}
