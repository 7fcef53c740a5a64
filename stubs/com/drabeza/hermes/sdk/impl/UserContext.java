package com.drabeza.hermes.sdk.impl;

import android.content.Context;

/**
 * Stand-in for the Hermes SDK's UserContext: what a push report is made for, the app (its
 * application context).
 */
public class UserContext {

	private final Context context;

	public UserContext(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getContext() {
		return context;
	}
}
