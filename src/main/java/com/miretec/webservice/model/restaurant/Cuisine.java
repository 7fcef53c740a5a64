/*
 * Cuisine as a code and a name, exposed through getters only, with no setter to change either.
 */
package com.miretec.webservice.model.restaurant;

import java.io.Serializable;

public class Cuisine implements Serializable {

	private static final long serialVersionUID = 1057876817572687042L;

	private String code;

	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
