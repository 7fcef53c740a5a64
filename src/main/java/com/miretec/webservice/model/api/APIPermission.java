/*
 * Serializable permission entry pairing an operation code with a company-group string and a map
 * from attribute names to lists of string values.
 */
package com.miretec.webservice.model.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class APIPermission implements Serializable {

	private static final long serialVersionUID = 7929938042723962297L;

	private String operation;
	private String companyGroup;
	/**
	 * Keyed by attribute name and exposed through getAtributes and setAtributes; it is null until
	 * set.
	 */
	private Map<String, List<String>> atributes;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String codOperation) {
		this.operation = codOperation;
	}

	public String getCompanyGroup() {
		return companyGroup;
	}

	public void setCompanyGroup(String companyGroup) {
		this.companyGroup = companyGroup;
	}

	public Map<String, List<String>> getAtributes() {
		return atributes;
	}

	public void setAtributes(Map<String, List<String>> atributes) {
		this.atributes = atributes;
	}

}
