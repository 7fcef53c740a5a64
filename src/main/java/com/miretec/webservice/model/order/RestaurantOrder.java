/*
 * Holds one restaurant's share of an order as a plain bean: the restaurant, the ordered items and
 * the status history. Each is read and replaced whole through its getter and setter. The setters
 * store the lists as given, with no copy and no check.
 */
package com.miretec.webservice.model.order;

import com.miretec.webservice.model.restaurant.Restaurant;

import java.io.Serializable;
import java.util.List;

/**
 * Part of an order that goes to one restaurant. The newest status comes first.
 */
public class RestaurantOrder implements Serializable {

	private static final long serialVersionUID = 534652838134228927L;

	private Restaurant restaurant;

	private List<ItemOrder> itens;

	private List<StatusOrder> status;

	public Restaurant getRestaurant() {
		return restaurant;
	}

	public void setRestaurant(Restaurant restaurant) {
		this.restaurant = restaurant;
	}

	public List<ItemOrder> getItens() {
		return itens;
	}

	public void setItens(List<ItemOrder> itens) {
		this.itens = itens;
	}

	public List<StatusOrder> getStatus() {
		return status;
	}

	public void setStatus(List<StatusOrder> status) {
		this.status = status;
	}
}
