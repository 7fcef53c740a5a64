package com.miretec.webservice.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.List;
import java.util.Map;

/**
 * JSON of the model beans, both ways. Beans are read and written by their fields (not their
 * getters, some of which compute values), null fields are left out and unknown properties are
 * ignored. Dates travel as milliseconds.
 */
public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JSONUtils() {
    }

    /**
     * The mapper with these settings, for whoever must read or write the same JSON.
     */
    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * JSON text of the object (a bean, list, array or map); null when it cannot be written.
     */
    public static String getJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The entry key of a reply's data as an object of the class, e.g.
     * getDataKey("account", Account.class, response.getData()). Null when data or the entry is
     * missing, or the entry does not fit the class.
     */
    public static <T> T getDataKey(String key, Class<T> clazz, Map<String, Object> data) {
        if (data == null || data.get(key) == null) {
            return null;
        }
        try {
            return MAPPER.convertValue(data.get(key), clazz);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The entry key of a reply's data as a list of objects of the class, e.g.
     * getDataListKey("placeList", Address.class, response.getData()). Null as in getDataKey.
     */
    public static <T> List<T> getDataListKey(String key, Class<T> clazz, Map<String, Object> data) {
        if (data == null || data.get(key) == null) {
            return null;
        }
        try {
            return MAPPER.convertValue(data.get(key), TypeFactory.defaultInstance().constructCollectionType(List.class, clazz));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
