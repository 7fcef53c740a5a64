package com.miretec.webservice.model.contact;

import java.io.Serializable;

/**
 * Newsletter e-mail that came back undelivered.
 */
public class Bounce implements Serializable {

	private static final long serialVersionUID = -224430713905570461L;
}
