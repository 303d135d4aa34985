package com.tencent.grobot_hippy.mtt.hippy.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the page engine's map, the object type the page and the native modules exchange.
 * A real container with the members the project calls.
 */
public class HippyMap {
    private final Map<String, Object> data = new LinkedHashMap<>();

    public void pushString(String key, String value) {
        data.put(key, value);
    }

    public void pushInt(String key, int value) {
        data.put(key, value);
    }

    public void pushLong(String key, long value) {
        data.put(key, value);
    }

    public void pushBoolean(String key, boolean value) {
        data.put(key, value);
    }

    public void pushMap(String key, HippyMap value) {
        data.put(key, value);
    }

    public void pushObject(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    /** Any number the page sent; 0 when the key is missing. */
    public long getLong(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public HippyMap getMap(String key) {
        Object value = data.get(key);
        return value instanceof HippyMap ? (HippyMap) value : null;
    }

    public Set<String> keySet() {
        return data.keySet();
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return data.entrySet();
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
