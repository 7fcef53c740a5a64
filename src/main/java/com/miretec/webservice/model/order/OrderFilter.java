/*
 * Holds the criteria for an order search as a serializable bean: restaurants, a day count, an
 * order number, a page, a period, required and forbidden status lists, a customer id and a
 * favorite flag. Every field is a wrapper or a reference, so each criterion stays null until its
 * setter runs. Getters return exactly what was set, and the lists are the caller's own objects,
 * not copies.
 */
package com.miretec.webservice.model.order;

import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.model.util.Period;

import java.io.Serializable;
import java.util.List;

public class OrderFilter implements Serializable {
	
	/**
	 * Fixed serialization version, so serialized filters stay readable as long as field changes
	 * remain compatible.
	 */
	private static final long serialVersionUID = -4677779039768062745L;
	
	private List<Restaurant> restaurants;
	
	private Integer daysQty;
	
	private Long orderNumber;
	
	private Integer page;
	
	private Period period;
	
	/**
	 * Statuses an order must have; this class does not stop the same StatusOrder from also
	 * appearing in forbiddenStatus.
	 */
	private List<StatusOrder> requiredStatus;
	
	private List<StatusOrder> forbiddenStatus;

	private Long customerId;
	
	/**
	 * A Boolean wrapper, so null (no preference) is distinct from false.
	 */
	private Boolean favorite;

	public Integer getDaysQty() {
		return daysQty;
	}

	public Long getOrderNumber() {
		return orderNumber;
	}

	public Integer getPage() {
		return page;
	}

	public List<Restaurant> getRestaurants() {
		return restaurants;
	}

	public void setDaysQty(Integer daysQty) {
		this.daysQty = daysQty;
	}

	public void setOrderNumber(Long orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setRestaurants(List<Restaurant> restaurants) {
		this.restaurants = restaurants;
	}

	public Period getPeriod() {
		return period;
	}

	public void setPeriod(Period period) {
		this.period = period;
	}

	public List<StatusOrder> getRequiredStatus() {
		return requiredStatus;
	}

	public void setRequiredStatus(List<StatusOrder> requiredStatus) {
		this.requiredStatus = requiredStatus;
	}

	public List<StatusOrder> getForbiddenStatus() {
		return forbiddenStatus;
	}

	public void setForbiddenStatus(List<StatusOrder> forbiddenStatus) {
		this.forbiddenStatus = forbiddenStatus;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public Boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}
	
}
