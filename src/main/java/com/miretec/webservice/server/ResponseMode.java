/*
 * Defines two response mode names, one minimal and one list, as string constants.
 */
package com.miretec.webservice.server;

public class ResponseMode {

	public static final String	MINIMAL	= "RESPONSE_MODE_MINIMAL";

	public static final String	LIST	= "RESPONSE_MODE_LIST";
	
}
