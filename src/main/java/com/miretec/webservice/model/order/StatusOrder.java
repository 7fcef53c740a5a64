/*
 * Status entry of a code and a description, with getters only; JSONUtils's field-based mapper can
 * fill it from JSON.
 */
package com.miretec.webservice.model.order;

import java.io.Serializable;

public class StatusOrder implements Serializable {

	private static final long serialVersionUID = -2249766845877817087L;

	private String code;

	private String description;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
