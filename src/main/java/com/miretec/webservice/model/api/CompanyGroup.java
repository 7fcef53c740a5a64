/*
 * Parses company-group codes, given either as PREFIX_value or as a bare value, into a type, a
 * value, a fixed channel and a login value. It also classifies values against IFO_COMPANY and
 * DSK_COMPANY. Only from fills every field; the static isIFood and isDiskCook apply the same
 * checks to a raw code.
 */
package com.miretec.webservice.model.api;

import java.util.Arrays;
import java.util.List;

public class CompanyGroup {

	public static final String IFO_COMPANY = "IFO";

	public static final List<String> DSK_COMPANY = Arrays.asList("CES", "CEC", "CER");

	public static enum Type {
		CAN, EMP, GRU, FRN
	}

	private String value;
	private Type type;
	private String channel;
	private String loginValue;

	public static CompanyGroup from(String companyGroup) {
		// CAN_IFO = CANAL
		// EMP_<code> = CODIGO EMPRESA
		// GRU_<code> = CODIGO GRUPO
		// FRN_<code> = FRANCHISER
		CompanyGroup compGroup = new CompanyGroup();

		// Splits on every underscore, so "GRU_12_X" uses only "GRU" and "12". An unknown prefix
		// such as "ABC_1" leaves type null but still sets value "1". A null argument throws
		// NullPointerException.
		String[] parts = companyGroup.split("_");

		if (parts.length > 1) {
			if ("CAN".equals(parts[0])) {
				compGroup.setType(Type.CAN);
			} else if ("EMP".equals(parts[0])) {
				compGroup.setType(Type.EMP);
			} else if ("GRU".equals(parts[0])) {
				compGroup.setType(Type.GRU);
			} else if ("FRN".equals(parts[0])) {
				compGroup.setType(Type.FRN);
			}
			compGroup.setValue(parts[1]);
		} else {
			// With no underscore, "IFO" becomes CAN and any other code, such as "CES", becomes
			// EMP.
			if (IFO_COMPANY.equals(companyGroup)) {
				compGroup.setType(Type.CAN);
			} else {
				compGroup.setType(Type.EMP);
			}
			compGroup.setValue(companyGroup);
		}
		compGroup.setChannel("IFOOD");

		// Only EMP groups log in with their own value: "EMP_77" gives login value "77". CAN, GRU,
		// FRN and a null type all use IFO_COMPANY.
		if (Type.EMP.equals(compGroup.getType())) {
			compGroup.setLoginValue(compGroup.getValue());
		} else {
			compGroup.setLoginValue(IFO_COMPANY);
		}

		return compGroup;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	public boolean isIFood() {
		return IFO_COMPANY.equals(getValue());
	}

	public boolean isDiskCook() {
		return DSK_COMPANY.contains(getValue());
	}

	public String getCodSite() {
		String companyGroup = getValue();
		// Maps "CER" to "RIO" and "CES" to "SAO"; every other value, including null, maps to
		// "BRA".
		return "CER".equals(companyGroup) ? "RIO" : (("CES".equals(companyGroup)) ? "SAO" : "BRA");
	}

	public static boolean isDiskCook(String codEmpresa) {
		return DSK_COMPANY.contains(codEmpresa);
	}

	public static boolean isIFood(String codEmpresa) {
		return IFO_COMPANY.equals(codEmpresa);
	}

	public String getLoginValue() {
		return loginValue;
	}

	public void setLoginValue(String loginValue) {
		this.loginValue = loginValue;
	}

}
