package com.tencent.grobot_hippy.mtt.hippy.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the page engine's array, the list type the page and the native modules exchange.
 * A real container with the members the project calls.
 */
public class HippyArray {
    private final List<Object> data = new ArrayList<>();

    public int size() {
        return data.size();
    }

    public Object get(int index) {
        return data.get(index);
    }

    public HippyMap getMap(int index) {
        Object value = data.get(index);
        return value instanceof HippyMap ? (HippyMap) value : null;
    }

    public void pushMap(HippyMap value) {
        data.add(value);
    }

    public void pushObject(Object value) {
        data.add(value);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
