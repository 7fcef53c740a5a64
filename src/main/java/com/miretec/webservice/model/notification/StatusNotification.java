/*
 * Carries one order-status notification as a mutable bean. It holds the worker id, restaurant,
 * order, StatusOrder, cancel code, date, retry count, channel, terminal, target table, type and
 * event id. Public constants supply four type strings, two table names and code lists grouped by
 * status. The class has no behaviour beyond getters and setters.
 */
package com.miretec.webservice.model.notification;

import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.StatusOrder;
import com.miretec.webservice.model.restaurant.Restaurant;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class StatusNotification {
	
	/**
	 * setType and setTable accept any string; nothing here checks that the type or table matches
	 * one of these constants.
	 */
	public static final String COMMUNICATION_TYPE = "communicationType";
	public static final String ORDER_TYPE = "orderType";
	public static final String ATTENDENCE_TYPE = "attendenceType";
	public static final String CANCEL_TYPE = "cancelType";
	public static final String COMMUNICATION_TABLE = "if_pos_pedido_hist";
	public static final String ORDER_TABLE = "cp_rel_pedido_status";
	
	/**
	 * Arrays.asList returns a fixed-size list, so add or remove throws
	 * UnsupportedOperationException. set() still works, and because these lists are public and
	 * static, a change made that way would be seen by every user.
	 */
	public static final List<String> ORDER_STATUS_COL = Arrays.asList(new String[]{"COL"}); 
	public static final List<String> ORDER_STATUS_CAN = Arrays.asList(new String[]{"CAN"}); 
	public static final List<String> ORDER_STATUS_DCL = Arrays.asList(new String[]{"DCL"}); 
	
	/**
	 * Numeric and letter codes share one list of strings, so contains("3") is true but contains(3)
	 * with an Integer is false. Matching is exact and case-sensitive, so "can" is not found.
	 */
	public static final List<String> COMMUNICATION_STATUS_CAN = Arrays.asList(new String[]{"18","26","3","14","25","6","24","CAN"}); 
	public static final List<String> COMMUNICATION_STATUS_CFM = Arrays.asList(new String[]{"15","16","17","CFM"});
	
	private Long workerId;
	private Integer deliveryLateTime;
	private Restaurant restaurant;
	private Order order;
	private StatusOrder status;
	private String cancelCode;
	/**
	 * Stored by reference, so later mutation of the caller's Date changes this value.
	 */
	private Date date;
	/**
	 * An Integer that stays null until set, so code that increments it must handle null first.
	 */
	private Integer retries;
	private String orderChannel;
	private String terminalCode;
	private String table;
	private String type;
	private Long eventId;
		
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Integer getRetries() {
		return retries;
	}
	public void setRetries(Integer retries) {
		this.retries = retries;
	}
	public String getCancelCode() {
		return cancelCode;
	}
	public void setCancelCode(String cancelCode) {
		this.cancelCode = cancelCode;
	}
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
	public String getOrderChannel() {
		return orderChannel;
	}
	public void setOrderChannel(String orderChannel) {
		this.orderChannel = orderChannel;
	}
	public Restaurant getRestaurant() {
		return restaurant;
	}
	public void setRestaurant(Restaurant restaurant) {
		this.restaurant = restaurant;
	}
	public StatusOrder getStatus() {
		return status;
	}
	public void setStatus(StatusOrder status) {
		this.status = status;
	}
	public Long getWorkerId() {
		return workerId;
	}
	public void setWorkerId(Long workerId) {
		this.workerId = workerId;
	}
	public Integer getDeliveryLateTime() {
		return deliveryLateTime;
	}
	public void setDeliveryLateTime(Integer deliveryLateTime) {
		this.deliveryLateTime = deliveryLateTime;
	}
	public String getTerminalCode() {
		return terminalCode;
	}
	public void setTerminalCode(String terminalCode) {
		this.terminalCode = terminalCode;
	}
	public Long getEventId() {
		return eventId;
	}
	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}
}
