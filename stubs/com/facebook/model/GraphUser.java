package com.facebook.model;

/**
 * Stand-in for the Facebook SDK's GraphUser: the user a test hands to
 * Session.openActiveSessionWithUser (other properties, such as "email", through getProperty).
 */
public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
