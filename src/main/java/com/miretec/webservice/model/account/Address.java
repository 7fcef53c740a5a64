/*
 * Serializable address record with an id, reference text, a compl field, an alias, a linked
 * Location, a street number and a favorite flag. All of these are nullable wrapper types or
 * Strings, set without checks.
 */
package com.miretec.webservice.model.account;

import java.io.Serializable;

public class Address implements Serializable {

	private static final long serialVersionUID = 1746345531750938798L;
	private Long addressId;
	private String reference;
	private String compl;
	private String alias;
	private Location location;
	private Long streetNumber;
	private Boolean favorite;

	public Address() {
		super();
	}

	/**
	 * Builds a minimal address that points at a location by id only. The new Location carries
	 * nothing but that id, while addressId, alias and favorite stay null.
	 */
	public Address(Long locationId, Long streetNumber) {
		super();
		this.streetNumber = streetNumber;
		this.location = new Location();
		this.location.setLocationId(locationId);
	}

	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getCompl() {
		return compl;
	}

	public void setCompl(String compl) {
		this.compl = compl;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Long getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(Long streetNumber) {
		this.streetNumber = streetNumber;
	}

	public Boolean getFavorite() {
		return favorite;
	}

	/**
	 * Favorite is a Boolean wrapper, so null (never set) is distinct from false.
	 */
	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}

}
