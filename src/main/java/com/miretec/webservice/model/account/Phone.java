/*
 * Serializable phone number split into an area code and a number, both boxed so that an absent
 * value stays null.
 */
package com.miretec.webservice.model.account;

import java.io.Serializable;

public class Phone implements Serializable {

	private static final long serialVersionUID = -4247320335899568903L;

	private Integer areaCode;

	/**
	 * Stored as a Long, the number cannot keep leading zeros.
	 */
	private Long phone;

	public Integer getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(Integer areaCode) {
		this.areaCode = areaCode;
	}

	public Long getPhone() {
		return phone;
	}

	public void setPhone(Long phone) {
		this.phone = phone;
	}
}
