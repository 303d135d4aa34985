/*
 * Converts between the HippyMap/HippyArray containers and org.json JSONObject/JSONArray in both
 * directions. parseHippyMap and parseHippyArray call each other for nested containers, as do
 * parseJson and parseJsonArray, so a tree of any depth is rebuilt from the inside out while other
 * values are copied as they are. The class holds no state and cannot be instantiated.
 */
package com.tencent.grobot.common;

import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.up.nb.core.utils.TLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataParseUtils {
    private static final String TAG = "DataParseUtils";

    /**
     * Throws, so any construction attempt, including one by reflection, fails.
     */
    private DataParseUtils() {
        throw new UnsupportedOperationException("Can not create an object.");
    }

    /**
     * Each nested HippyArray or HippyMap value is converted first and then put under the same key,
     * so {a:[1,{b:2}]} becomes a JSONObject whose a is a JSONArray holding 1 and a JSONObject with
     * b.
     */
    public static JSONObject parseHippyMap(HippyMap data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            Object value = entry.getValue();
            if (value instanceof HippyArray) {
                value = parseHippyArray((HippyArray) value);
            } else if (value instanceof HippyMap) {
                value = parseHippyMap((HippyMap) value);
            }
            jsonObject.put(entry.getKey(), value);
        }
        return jsonObject;
    }

    public static JSONArray parseHippyArray(HippyArray hippyArray) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < hippyArray.size(); i++) {
            Object value = hippyArray.get(i);
            if (value instanceof HippyArray) {
                value = parseHippyArray((HippyArray) value);
            } else if (value instanceof HippyMap) {
                value = parseHippyMap((HippyMap) value);
            }
            jsonArray.put(value);
        }
        return jsonArray;
    }

    /**
     * Nested objects and arrays are converted before each value is handled; entries whose value is
     * JSONObject.NULL are logged and left out, so {x:null, y:1} yields a map holding only y.
     */
    public static HippyMap parseJson(JSONObject json) throws JSONException {
        HippyMap hippyMap = new HippyMap();
        Iterator<String> keysIter = json.keys();
        while (keysIter.hasNext()) {
            String key = keysIter.next();
            Object object = json.get(key);
            if (object instanceof JSONArray) {
                object = parseJsonArray((JSONArray) object);
            } else if (object instanceof JSONObject) {
                object = parseJson((JSONObject) object);
            }

            if (JSONObject.NULL != object) {
                TLog.d(TAG, "parseJSON object, key=" + key + ", clazz=" + object.getClass());
                hippyMap.pushObject(key, object);
            } else {
                TLog.d(TAG, "parseJSON null, key=" + key);
            }
        }
        return hippyMap;
    }

    public static HippyArray parseJsonArray(JSONArray jsonArray) throws JSONException {
        HippyArray hippyArray = new HippyArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object object = jsonArray.get(i);
            if (object instanceof JSONArray) {
                object = parseJsonArray((JSONArray) object);
            } else if (object instanceof JSONObject) {
                object = parseJson((JSONObject) object);
            }
            // Unlike parseJson, JSONObject.NULL elements are not filtered here and are pushed as
            // they are, which keeps indices aligned with the source array.
            hippyArray.pushObject(object);
        }
        return hippyArray;
    }
}
