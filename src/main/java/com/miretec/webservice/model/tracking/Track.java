package com.miretec.webservice.model.tracking;

import java.io.Serializable;

/**
 * Tracking points of a courier, sent by DiskcookAgent.track.
 */
public class Track implements Serializable {

	private static final long serialVersionUID = 3394874541969978997L;
}
