/*
 * Serializable data holder for a customer's name, email, password, Facebook id and phones, with no
 * logic of its own.
 */
package com.miretec.webservice.model.account;

import java.io.Serializable;
import java.util.List;

/**
 * Customer account. The email and password are also what Agent sends to log in again.
 */
public class Account implements Serializable {

	/**
	 * The fixed id keeps serialized accounts readable after changes to the class that stay
	 * field-compatible.
	 */
	private static final long serialVersionUID = -817152421940330257L;

	private String name;

	private String email;

	private String password;

	private String facebookId;

	/**
	 * Null until set; each Phone keeps the area code apart from the number.
	 */
	private List<Phone> phones;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public List<Phone> getPhones() {
		return phones;
	}

	public void setPhones(List<Phone> phones) {
		this.phones = phones;
	}
}
