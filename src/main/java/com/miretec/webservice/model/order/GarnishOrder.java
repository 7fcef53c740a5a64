package com.miretec.webservice.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * A choice made for an ordered item, with the items picked in it. Every property has a getter and
 * a setter, as ItemOrder.clone copies it with BeanUtils.
 */
public class GarnishOrder implements Serializable {

	private static final long serialVersionUID = 1619278150908926956L;

	private String code;

	private String name;

	private Integer order;

	private List<GarnishItemOrder> garnishItens;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public List<GarnishItemOrder> getGarnishItens() {
		return garnishItens;
	}

	public void setGarnishItens(List<GarnishItemOrder> garnishItens) {
		this.garnishItens = garnishItens;
	}
}
