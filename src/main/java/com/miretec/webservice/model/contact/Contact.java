/*
 * Contact message data: name, email, phone and text.
 */
package com.miretec.webservice.model.contact;

import java.io.Serializable;

/**
 * It has setters but no getters, so its fields are read only through serialization or reflection.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 3402714944428284501L;

	private String name;

	private String email;

	private String phone;

	private String message;

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
