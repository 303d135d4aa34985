/*
 * Process-wide store of settings by integer key, backed by a synchronized map so puts and gets
 * from different threads don't interleave.
 */
package com.rallaria.pandora.srp.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Recording settings the game puts by numeric key; a key never put reads as the caller's default. */
public class UserSettings {
    private static final Map<Integer, Object> sValues = Collections.synchronizedMap(new HashMap<>());

    public static void put(int key, Object value) {
        sValues.put(key, value);
    }

    public static boolean getBoolean(int key, boolean defaultValue) {
        Object value = sValues.get(key);
        // A value of another type also yields the default, e.g. an Integer stored under a key read
        // as boolean.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static int getInt(int key, int defaultValue) {
        Object value = sValues.get(key);
        // Any Number is accepted and truncated, e.g. 29.9 reads as 29.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }
}
