package br.com.teldetro.android.analytics.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * URL-safe Base64 ("-" and "_" in place of "+" and "/") of a UTF-8 string.
 */
public class UrlSafeBase64Coder {

    private UrlSafeBase64Coder() {}

    public static String encodeStringNoPadding(String string) {
        byte[] bytes = string.getBytes(Charset.forName("UTF-8"));
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
