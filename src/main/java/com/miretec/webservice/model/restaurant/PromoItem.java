/*
 * Promoted menu item paired with the restaurant offering it; both references are returned exactly
 * as stored.
 */
package com.miretec.webservice.model.restaurant;

import java.io.Serializable;

public class PromoItem implements Serializable {

	private static final long serialVersionUID = -4559455320860199517L;

	private Restaurant restaurant;

	private ItemMenu itemMenu;

	public Restaurant getRestaurant() {
		return restaurant;
	}

	public ItemMenu getItemMenu() {
		return itemMenu;
	}
}
