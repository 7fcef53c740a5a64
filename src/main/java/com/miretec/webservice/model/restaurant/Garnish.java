package com.miretec.webservice.model.restaurant;

import java.io.Serializable;
import java.util.List;

/**
 * A choice of a menu item (e.g. size, flavour), from which between min and max items are picked.
 */
public class Garnish implements Serializable {

	private static final long serialVersionUID = 3554386331001769983L;

	private String code;

	private String name;

	private Integer order;

	private Integer min;

	private Integer max;

	private List<GarnishItemMenu> garnishItens;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Integer getOrder() {
		return order;
	}

	public Integer getMin() {
		return min;
	}

	public Integer getMax() {
		return max;
	}

	public List<GarnishItemMenu> getGarnishItens() {
		return garnishItens;
	}
}
