package com.miretec.webservice.model.order;

import java.io.Serializable;

/**
 * Credit card used to pay an order. The brand is worked out from the card number.
 */
public class CreditCardOrder implements Serializable {

	private static final long serialVersionUID = 6170437598623384013L;

	/**
	 * Card brands, each with the code of its payment option ("VIS", "MC", "AM", "DNR").
	 */
	public enum Type {

		VISA("VIS"), MASTERCARD("MC"), AMEX("AM"), DINERS("DNR");

		private String codeIfood;

		private Type(String codeIfood) {
			this.codeIfood = codeIfood;
		}

		public String getCodeIfood() {
			return codeIfood;
		}
	}

	private String holderName;

	private String number;

	private String expireDate;

	private String cvv;

	/**
	 * Brand by the leading digits of the number (other characters ignored), or null when none
	 * matches: 4 Visa, 51-55 and 22-27 Mastercard, 34 and 37 Amex, 300-305, 36 and 38 Diners.
	 * A partly typed number is enough.
	 */
	public static Type getCreditCardTypeByNumber(String number) {
		if (number == null) {
			return null;
		}
		String digits = number.replaceAll("\\D", "");
		if (digits.matches("4\\d*")) {
			return Type.VISA;
		} else if (digits.matches("(5[1-5]|2[2-7])\\d*")) {
			return Type.MASTERCARD;
		} else if (digits.matches("3[47]\\d*")) {
			return Type.AMEX;
		} else if (digits.matches("3(0[0-5]|[68])\\d*")) {
			return Type.DINERS;
		}
		return null;
	}

	/**
	 * Payment option code of the card's brand, null when the brand is unknown.
	 */
	public String getCodeIfood() {
		Type type = getCreditCardTypeByNumber(number);
		return type == null ? null : type.getCodeIfood();
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}
}
