/*
 * Holds shared Gson objects and safeString, which reads an element as a string and returns the
 * caller's default if it cannot.
 */
package com.eltelor.events.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class JsonUtils {
    public static Gson gson = new Gson();
    public static JsonParser parser = new JsonParser();

    /**
     * A Java null raises NullPointerException, and a JsonNull or JsonObject raises
     * UnsupportedOperationException; in all three cases the default is returned.
     */
    public static String safeString(JsonElement jsonElement, String defaultString) {
        try {
            return jsonElement.getAsString();
        } catch (NullPointerException | UnsupportedOperationException e) {
            return defaultString;
        }
    }

}
