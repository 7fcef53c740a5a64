/*
 * Holds the money side of one order as a serializable bean: discount, promo code, delivery fee,
 * value, change, payment option, campaign credit and credit card data. Setters and getters pass
 * values straight through, with no checks, rounding or arithmetic between the amounts.
 * isNullPayment tells whether the basic payment fields were left unset.
 */
package com.miretec.webservice.model.order;

import com.miretec.webservice.model.restaurant.PaymentOption;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentOrder implements Serializable {

	/**
	 * Fixed serialization version, so previously serialized payments remain readable while field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 301171300652524945L;

    private BigDecimal discount;
	private String promoCode;
	private BigDecimal deliveryFee;
	private BigDecimal value;
	private BigDecimal change;
    private PaymentOption paymentOption;
    private BigDecimal creditEffectFromCampaign;
    private CreditCardOrder creditCardOrder;

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getDiscount() {
		return discount;
	}
	
	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setDeliveryFee(BigDecimal deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public BigDecimal getDeliveryFee() {
		return deliveryFee;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setChange(BigDecimal change) {
		this.change = change;
	}

	public BigDecimal getChange() {
		return change;
	}

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public BigDecimal getCreditEffectFromCampaign() {
        return creditEffectFromCampaign;
    }

    public void setCreditEffectFromCampaign(BigDecimal creditEffectFromCampaign) {
        this.creditEffectFromCampaign = creditEffectFromCampaign;
    }

    /**
     * Returns true only when paymentOption, change, value, deliveryFee, promoCode and discount are
     * all null. creditEffectFromCampaign and creditCardOrder are not checked, so an object that
     * holds only card data or campaign credit still counts as a null payment.
     */
    public boolean isNullPayment() {
        return 
        	paymentOption == null && 
        	change == null &&
        	value == null &&
        	deliveryFee == null &&
        	promoCode == null &&
        	discount == null;
    }

    public CreditCardOrder getCreditCardOrder() {
        return creditCardOrder;
    }

    public void setCreditCardOrder(CreditCardOrder creditCardOrder) {
        this.creditCardOrder = creditCardOrder;
    }
}
