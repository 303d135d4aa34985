/*
 * Static registry of Android contexts in small integer slots, shared across the SDK; every access
 * to the SparseArray goes through a synchronized method because SparseArray is not thread-safe.
 */
package com.tencent.grobot.api.system;

import android.content.Context;
import android.util.SparseArray;

/**
 * Contexts the SDK works with, by slot: 0 the host (game) activity, 1 the application context,
 * 2 the assistant's own page activity.
 */
public class AppContexts {
    private static final SparseArray<Context> contexts = new SparseArray<>();

    public static synchronized void put(int slot, Context context) {
        contexts.put(slot, context);
    }

    public static synchronized Context get(int slot) {
        return contexts.get(slot);
    }

    public static synchronized void delete(int slot) {
        contexts.delete(slot);
    }

    /** The host activity, else the application context; null before either is known. */
    public static synchronized Context host() {
        Context host = contexts.get(0);
        // Falls back to slot 1, so callers running outside an activity still get a usable context.
        return host != null ? host : contexts.get(1);
    }

    public static Context hostActivity() {
        return get(0);
    }
}
