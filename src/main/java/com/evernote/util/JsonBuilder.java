/*
 * Wraps a JSONObject so entries can be added in a chain. A nested JsonBuilder is stored as its
 * inner JSONObject, and JSONException is rethrown unchecked.
 */
package com.evernote.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    private JsonBuilder() {
    }

    /**
     * Shorthand for building an object with a single entry.
     */
    public static JSONObject singleJson(String key, Object obj) {
        return new JsonBuilder().put(key, obj).getJson();
    }

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    /**
     * Returns the live object, not a copy, so later puts still change it.
     */
    public JSONObject getJson() {
        return this.json;
    }

    public JsonBuilder put(String key, Object obj) {
        try {
            // JSONObject.put throws for a null key or a non-finite number, which surfaces here as
            // a RuntimeException.
            this.json.put(key, obj instanceof JsonBuilder ? ((JsonBuilder) obj).json : obj);
            return this;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public JsonBuilder putOptional(String key, Object obj) {
        try {
            // putOpt does nothing when the key or value is null, so absent values are simply
            // skipped.
            this.json.putOpt(key, obj instanceof JsonBuilder ? ((JsonBuilder) obj).json : obj);
            return this;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }
}
