/*
 * Turns a restaurant name into a lowercase, hyphenated URL segment.
 */
package com.miretec.webservice.util;

public class RestaurantUtils {

    private RestaurantUtils() {
    }

    public static RestaurantUtils getInstance() {
        return new RestaurantUtils();
    }
    
    /**
     * nameURL must not be null; after trimming, each remaining space or apostrophe becomes one
     * hyphen.
     */
    public static String nameUrlReplaced(String nameURL)
    {
        String s = nameURL.toLowerCase()
                          .trim();
        
        s = AsciiUtils.convertNonAscii(s)
                      .replace(" ", "-")
                      .replace("'", "-");  
        
        System.out.println(s);

        return s;
    }
}
