package com.miretec.webservice.model.account;

import java.io.Serializable;

/**
 * A street (or part of one) with its zip code. requireCompl tells that the street has no
 * numbering of its own, so the address needs a complement instead of a street number.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = -2007118045365053727L;

	private Long locationId;

	private Long zipCode;

	private String address;

	private String district;

	private String city;

	private String state;

	private Boolean requireCompl;

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public Long getZipCode() {
		return zipCode;
	}

	public void setZipCode(Long zipCode) {
		this.zipCode = zipCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Boolean getRequireCompl() {
		return requireCompl;
	}

	public void setRequireCompl(Boolean requireCompl) {
		this.requireCompl = requireCompl;
	}
}
