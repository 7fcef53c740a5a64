/*
 * Named menu category holding its menu items, with getters only; JSONUtils's field-based mapping
 * can fill both fields.
 */
package com.miretec.webservice.model.restaurant;

import java.io.Serializable;
import java.util.List;

public class CategoryMenu implements Serializable {

	private static final long serialVersionUID = 1862081944276590307L;

	private String name;

	private List<ItemMenu> itens;

	public String getName() {
		return name;
	}

	public List<ItemMenu> getItens() {
		return itens;
	}
}
