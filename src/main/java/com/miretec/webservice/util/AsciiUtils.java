package com.miretec.webservice.util;

import java.text.Normalizer;

public class AsciiUtils {

    private AsciiUtils() {
    }

    /**
     * Takes the accents off letters: "São Paulo" gives "Sao Paulo". Characters with no plain
     * letter under them (e.g. "ß") are left as they are.
     */
    public static String convertNonAscii(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
