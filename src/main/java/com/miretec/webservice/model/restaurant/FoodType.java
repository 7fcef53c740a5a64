/*
 * Food type as a name and a description, exposed through getters only, with no setters to change
 * either value.
 */
package com.miretec.webservice.model.restaurant;

import java.io.Serializable;

public class FoodType implements Serializable {

	private static final long serialVersionUID = -2588941459503936913L;

	private String name;

	private String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
