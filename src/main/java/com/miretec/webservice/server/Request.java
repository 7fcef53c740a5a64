/*
 * Holds constants that both request path classes inherit: the UTF-8 encoding name and the
 * parameter names for login and session credentials.
 */
package com.miretec.webservice.server;

public class Request {

	public static final String	DEFAULT_ENCODING	= "UTF-8";

	public static final String	LOGIN_TOKEN			= "login_token";

	public static final String	SESSION_ACCESS_KEY	= "access_key";

	public static final String	SESSION_SECRET_KEY	= "secret_key";

	public static final String	SESSION_TOKEN		= "session_token";

}
