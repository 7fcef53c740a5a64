package com.facebook.model;

/**
 * Stand-in for the Facebook SDK's GraphObject: a Graph API object read by property name.
 */
public interface GraphObject {
	Object getProperty(String propertyName);
}
