package com.miretec.webservice.server;

/**
 * Enum for HTTP methods.
 */
public enum HttpMethod {

	/**
	 * GET
	 */
	GET,
	
	/**
	 * POST
	 */
	POST,
	
	/**
	 * HEAD
	 */
	HEAD,
	
	/**
	 * PUT
	 */
	PUT,
	
	/**
	 * DELETE
	 */
	DELETE,
	
	/**
	 * TRACE
	 */
	TRACE;
	
}
