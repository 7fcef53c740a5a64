/*
 * Holds one track mode string constant, TRACK_MODE_NOTRACK, for no tracking.
 */
package com.miretec.webservice.server;

public class TrackMode {

	public static final String NO_TRACK = "TRACK_MODE_NOTRACK";
	
}
