/*
 * Defines the first path segment of each endpoint group; IFoodRequest joins these with action
 * segments to form full paths.
 */
package com.miretec.webservice.server;

public final class IFoodController {
	
	/**
	 * Has the same value as DiskcookController.API but is a separate constant, so changing one
	 * leaves the other unchanged.
	 */
	public static final String	API						= "/api";
	public static final String	CUSTOMER				= "/customer";
	public static final String	ORDER					= "/order";
	public static final String	RESTAURANT				= "/restaurant";
	public static final String	CONFIG					= "/config";
	public static final String	ADDRESS					= "/address";
	public static final String	PAYMENT					= "/payment";
	public static final String	TRANSACTION				= "/transaction";
	public static final String	TOPIC					= "/topic";
	public static final String	INTEGRATOR				= "/integrator";
	public static final String	APP						= "/app";
	public static final String	GROUP					= "/group";
	public static final String	PHONECALLS				= "/phonecalls";
	public static final String	BUSINESS				= "/business";

}
