package com.miretec.webservice.model.notification;

import java.io.Serializable;

/**
 * Subscription of a customer to a notification topic (opt in or out).
 */
public class Subscribe implements Serializable {

	private static final long serialVersionUID = -2942799890934234413L;
}
