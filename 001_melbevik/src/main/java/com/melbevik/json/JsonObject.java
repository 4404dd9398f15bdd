/*
 * Holds one JSON object as a string-keyed map with typed getters and setters, and serializes it
 * with json-simple in toString. Every getter reads the raw value through cast, which does not
 * convert, so a value of another type fails with ClassCastException in the calling getter.
 * Integers and dates are stored as Long, dates as epoch milliseconds, so getLong, getInteger and
 * getDate can all read them back.
 */
package com.melbevik.json;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONStreamAware;
import org.json.simple.JSONValue;

/**
 * A JSON object extending a hashmap with typed accessors, serialized by json-simple.
 */

public class JsonObject extends HashMap<String, Object> {

    private static SplkLoggerEemUi logger = new SplkLoggerEemUi(JsonObject.class);

    /**
     * 2^53 - 1 = 9007199254740991, the largest value below which every integer fits exactly in a
     * JavaScript double.
     */
    public static final long MAX_JAVASCRIPT_INTEGER = (((long) 1) << 53) - 1;
    public static final long MIN_JAVASCRIPT_INTEGER = -MAX_JAVASCRIPT_INTEGER;
    public static final String REF_ATTRIB = "$ref";

    public JsonObject() {
        super();
    }

    public JsonObject(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public JsonObject(int initialCapacity) {
        super(initialCapacity);
    }

    public JsonObject(Map<? extends String, ? extends Object> m) {
        super(m);
    }

    public Double getDouble(String key) {
        Number n = cast(key, Number.class);
        return n != null ? n.doubleValue() : null;
    }

    public Integer getInteger(String key) {
        Long value = getLong(key);
        // intValue keeps only the low 32 bits, so 4294967297L comes back as 1.
        return value != null ? ((Integer) value.intValue()) : null;
    }

    public Long getLong(String key) {
        Number n = cast(key, Number.class);
        return n != null ? n.longValue() : null;
    }

    public String getString(String key) {
        return cast(key, String.class);
    }

    public Boolean getBoolean(String key) {
        return cast(key, Boolean.class);
    }

    public JsonObject getJsonObject(String key) {
        return cast(key, JsonObject.class);
    }

    public Date getDate(String key) {
        Long value = getLong(key);
        return value != null ? new Date(value) : null;
    }

    // TODO Really the conversion between JSON lists and not lists should be
    // TODO handled by the JSONObjectFactory
    public <T> List<T> getArray(String key) {
        // Only the map value is cast to List; its elements are not checked against T.
        return cast(key, List.class);
    }

    public String getReference() {
        return getString(REF_ATTRIB);
    }

    public Object setReference(String uri) {
        return putString(REF_ATTRIB, uri);
    }

    public Object putDate(String key, Date date) {
        return put(key, date != null ? date.getTime() : null);
    }

    public Object putInteger(String key, Integer value) {
        // Widened to Long, so the stored value has the same type as one stored with putLong.
        return put(key, value != null ? (long) value : null);
    }

    // values outside the range JavaScript can represent exactly are logged but still stored
    public Object putLong(String key, Long value) {
        // For example, 9007199254740992 (2^53) is past the maximum, so it is logged and then
        // stored anyway.
        if (value != null && (value > MAX_JAVASCRIPT_INTEGER || value < MIN_JAVASCRIPT_INTEGER))
            logger.EEMUI3013(value);
        return put(key, value);
    }

    public Object putDouble(String key, Double value) {
        return put(key, value);
    }

    public Object putJsonObject(String key, JsonObject value) {
        return put(key, value);
    }

    public Object putArray(String key, List<?> value) {
        return put(key, value);
    }

    public Object putString(String key, String value) {
        return put(key, value);
    }

    public Object putBoolean(String key, Boolean value) {
        return put(key, value);
    }

    public Object putJson(String key, JSONStreamAware value) {
        return put(key, value);
    }

    public Object putJson(String key, JSONAware value) {
        return put(key, value);
    }

    public void putAll(JsonObject obj) {
        // The cast selects the Map overload below; without it this call would resolve to itself
        // and recurse.
        putAll((Map<String, Object>) obj);
    }

    @Override
    public Object put(String key, Object value) {
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> map) {
        super.putAll(map);
    }

    @SuppressWarnings("unchecked")
    private <T> T cast(String key, Class<T> klass) {
        // klass only fixes T for the compiler; the value itself is returned unchanged.
        return (T) get(key);
    }

    /**
     * returns this JsonObject as a String formatted by JSONSimple.jar
     */
    @Override
    public String toString() {
        return JSONValue.toJSONString(this);
    }

    public Object clone() {
        // The copy constructor copies the mappings, so nested objects and lists are shared with
        // the clone.
        return new JsonObject(this);
    }

}
