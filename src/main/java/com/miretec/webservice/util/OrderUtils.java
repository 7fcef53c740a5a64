/*
 * Static helpers for orders: short display numbers from order ids, and picking a status out of an
 * order's status list.
 */
package com.miretec.webservice.util;

import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.StatusOrder;

public class OrderUtils {

    private OrderUtils() {
    }

    public static OrderUtils getInstance() {
        return new OrderUtils();
    }

    /**
     * Keeps the last four digits, zero-padded: 123456 % 10000 gives 3456, so "3456", and 7 gives
     * "0007".
     */
    public static String shortOrderNumber(Integer orderId) {
        return orderId == null ? null : String.format("%04d", orderId % 10000);
    }

    public static String shortOrderNumber(Long orderId) {
        return orderId == null ? null : shortOrderNumber(orderId.intValue());
    }

    /**
     * Returns the first status whose code equals the given one, so duplicates resolve to the
     * earliest; returns null on null input or no match.
     */
    public static StatusOrder extractStatus(Order o, String status) {
    	if(o != null && status != null && o.getStatus() != null){
	        for (StatusOrder statusOrder : o.getStatus()) {
	            if (statusOrder.getCode() != null && statusOrder.getCode().equals(status))
	                return statusOrder;
	        }
    	}
        return null;
    }

	/**
	 * Returns element 0 of the list; order must not be null.
	 */
	public static StatusOrder lastStatus(Order order) {
        if (order.getStatus() != null && order.getStatus().size() > 0) {
            return order.getStatus().get(0);
        } else {
            throw new IllegalStateException("The order does not have any status");
        }
    }

}
