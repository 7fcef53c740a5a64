/*
 * Serializable campaign record. It holds an id, a code and a description, an end date kept as
 * text, a company code, success, error and observation texts, a web indicator, a value and
 * variable pair, and a restaurant id. Each field has a plain getter and setter.
 */
package com.miretec.webservice.model.campaign;

import java.io.Serializable;

public class Campaign implements Serializable {

	private static final long serialVersionUID = 2727863148942649886L;

	private Long campaignId;
	private String campaignCode;
	private String campaignDesc;
	/**
	 * Stored as a String, so no date format is checked here; whatever the caller or deserializer
	 * supplies is kept as is.
	 */
	private String campaignEndDate;
	private String companyCode;
	private String successText;
	private String errorText;
	private String obsText;
	/**
	 * Kept as a String rather than a Boolean, so this class places no limit on its values.
	 */
	private String indWeb;
	/**
	 * The value and variable fields are independent strings; nothing here ties one to the other.
	 */
	private String value;
	private String variable;
	private Long restaurantId;

	/**
	 * Setters throughout store the argument as given, with no null, empty or format checks.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public String getVariable() {
		return variable;
	}

	public void setIndWeb(String indWeb) {
		this.indWeb = indWeb;
	}

	public String getIndWeb() {
		return indWeb;
	}

	public Long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(Long campaignId) {
		this.campaignId = campaignId;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public void setCampaignCode(String campaignCode) {
		this.campaignCode = campaignCode;
	}

	public String getCampaignDesc() {
		return campaignDesc;
	}

	public void setCampaignDesc(String campaignDesc) {
		this.campaignDesc = campaignDesc;
	}

	public String getCampaignEndDate() {
		return campaignEndDate;
	}

	public void setCampaignEndDate(String campaignEndDate) {
		this.campaignEndDate = campaignEndDate;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getSuccessText() {
		return successText;
	}

	public void setSuccessText(String successText) {
		this.successText = successText;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getObsText() {
		return obsText;
	}

	public void setObsText(String obsText) {
		this.obsText = obsText;
	}

	/**
	 * Returns null when no restaurant id has been set, so callers must not unbox it blindly.
	 */
	public Long getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(Long restaurantId) {
		this.restaurantId = restaurantId;
	}

}
