package br.com.solvovia.ifood.atlantico;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
