/*
 * Search criteria are set through setters and written out as JSON. Only descriptionName can be
 * read back in Java, because the other fields have setters alone. JSONUtils's mapper reads fields
 * directly, so those fields still reach the JSON. Any field left null is left out of the output,
 * because the mapper excludes nulls.
 */
package com.miretec.webservice.model.restaurant;

import java.io.Serializable;
import java.util.List;

/**
 * Restaurant search sent as JSON: the location, an optional name or restaurant, sort, cuisines,
 * payment types, delivery or pickup, only opened ones, the page wanted, and for promotions the
 * promoted item code.
 */
public class RestaurantFilter implements Serializable {

	private static final long serialVersionUID = 4193306158739365368L;

	/**
	 * locationId is a Long and restaurantId an Integer; the mapper writes each as a plain JSON
	 * number.
	 */
	private Long locationId;

	private Integer restaurantId;

	private String descriptionName;

	private String sort;

	private List<String> cuisineTypes;

	private List<String> paymentType;

	/**
	 * delivery, togo and opened are Boolean objects: unset (null) is left out of the JSON, while
	 * false is written, so the two mean different things to the receiver.
	 */
	private Boolean delivery;

	private Boolean togo;

	private Boolean opened;

	private Boolean call;

	/**
	 * page stays null unless set, and is then left out of the JSON.
	 */
	private Integer page;

	private String itemPromoCode;

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public void setRestaurantId(Integer restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getDescriptionName() {
		return descriptionName;
	}

	public void setDescriptionName(String descriptionName) {
		this.descriptionName = descriptionName;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setCuisineTypes(List<String> cuisineTypes) {
		this.cuisineTypes = cuisineTypes;
	}

	public void setPaymentType(List<String> paymentType) {
		this.paymentType = paymentType;
	}

	public void setDelivery(Boolean delivery) {
		this.delivery = delivery;
	}

	public void setTogo(Boolean togo) {
		this.togo = togo;
	}

	public void setOpened(Boolean opened) {
		this.opened = opened;
	}

	public void setCall(Boolean call) {
		this.call = call;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setItemPromoCode(String itemPromoCode) {
		this.itemPromoCode = itemPromoCode;
	}
}
