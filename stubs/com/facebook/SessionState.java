package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState: the states the stand-in Session goes through.
 * A session is only OPENED when a test hands it a user (Session.openActiveSessionWithUser).
 */
public enum SessionState {
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
