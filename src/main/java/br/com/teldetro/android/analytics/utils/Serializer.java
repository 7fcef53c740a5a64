/*
 * Shared Gson instance that writes null fields explicitly instead of omitting them, plus a wrapper
 * around UrlSafeBase64Coder; the private constructor blocks instantiation.
 */
package br.com.teldetro.android.analytics.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Serializer {

    private static Gson gson;

    static {
        gson = new GsonBuilder().serializeNulls().create();
    }

    private Serializer() {}

    public static String toJson(Object raw) {
        return gson.toJson(raw);
    }

    public static String base64url(String string) {
        return UrlSafeBase64Coder.encodeStringNoPadding(string);
    }

}
