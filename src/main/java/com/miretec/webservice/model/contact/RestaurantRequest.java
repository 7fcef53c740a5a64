/*
 * Serializable form data for a restaurant contact request: name, phone, restaurantCep, mail,
 * sponsor, whether it delivers, delivery text, kitchen type, and counts of deliveries and bikers.
 * Every field is a String or a nullable wrapper with a plain getter and setter, so no value is
 * checked or converted here.
 */
package com.miretec.webservice.model.contact;

import java.io.Serializable;

public class RestaurantRequest implements Serializable {

	private static final long serialVersionUID = -6866250983068430698L;

	private String restaurantName;

	private String restaurantPhone;

	/**
	 * Kept as text, so leading zeros and any separators survive unchanged.
	 */
	private String restaurantCep;

	private String restaurantMail;

	private String restaurantSponsor;

	/**
	 * A Boolean wrapper: null means unanswered and is distinct from false.
	 */
	private Boolean restaurantHasDelivery;

	/**
	 * Free text stored separately from restaurantHasDelivery; nothing here keeps the two
	 * consistent.
	 */
	private String restaurantDelivery;

	private String restaurantTypeKitchen;

	/**
	 * Counts are Long wrappers; null or negative values are accepted as given.
	 */
	private Long restaurantQtyDeliveries;

	private Long restaurantQtyBikers;

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}

	public String getRestaurantPhone() {
		return restaurantPhone;
	}

	public void setRestaurantPhone(String restaurantPhone) {
		this.restaurantPhone = restaurantPhone;
	}

	public String getRestaurantCep() {
		return restaurantCep;
	}

	public void setRestaurantCep(String restaurantCep) {
		this.restaurantCep = restaurantCep;
	}

	public String getRestaurantMail() {
		return restaurantMail;
	}

	public void setRestaurantMail(String restaurantMail) {
		this.restaurantMail = restaurantMail;
	}

	public String getRestaurantSponsor() {
		return restaurantSponsor;
	}

	public void setRestaurantSponsor(String restaurantSponsor) {
		this.restaurantSponsor = restaurantSponsor;
	}

	/**
	 * Returns the wrapper; unboxing a null result into boolean throws NullPointerException.
	 */
	public Boolean getRestaurantHasDelivery() {
		return restaurantHasDelivery;
	}

	public void setRestaurantHasDelivery(Boolean restaurantHasDelivery) {
		this.restaurantHasDelivery = restaurantHasDelivery;
	}

	public String getRestaurantDelivery() {
		return restaurantDelivery;
	}

	public void setRestaurantDelivery(String restaurantDelivery) {
		this.restaurantDelivery = restaurantDelivery;
	}

	public String getRestaurantTypeKitchen() {
		return restaurantTypeKitchen;
	}

	public void setRestaurantTypeKitchen(String restaurantTypeKitchen) {
		this.restaurantTypeKitchen = restaurantTypeKitchen;
	}

	public Long getRestaurantQtyDeliveries() {
		return restaurantQtyDeliveries;
	}

	public void setRestaurantQtyDeliveries(Long restaurantQtyDeliveries) {
		this.restaurantQtyDeliveries = restaurantQtyDeliveries;
	}

	public Long getRestaurantQtyBikers() {
		return restaurantQtyBikers;
	}

	/**
	 * Like every setter here, this assigns the argument directly, null included.
	 */
	public void setRestaurantQtyBikers(Long restaurantQtyBikers) {
		this.restaurantQtyBikers = restaurantQtyBikers;
	}

}
