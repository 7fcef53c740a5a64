package com.drabeza.hermes.sdk;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
