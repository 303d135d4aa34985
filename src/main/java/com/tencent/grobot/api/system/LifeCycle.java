/*
 * Passes resume and pause events to every registered listener, in the order they were registered.
 */
package com.tencent.grobot.api.system;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands resume and pause on to the open pages. The flag tells whose lifecycle it is: true for the
 * game's activity, false for the assistant's own page activity.
 */
public class LifeCycle {
    public interface Listener {
        void onResume(boolean isHippyWillShow);

        void onPause(boolean isHippyWillHide);
    }

    /**
     * Copy-on-write lets a listener remove itself during a callback without breaking the loop.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void put(Listener listener) {
        // A null listener and one already registered (by equals) are ignored, so each listener
        // gets one call per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void remove(Listener listener) {
        listeners.remove(listener);
    }

    public static void resume(boolean host) {
        for (Listener l : listeners) l.onResume(host);
    }

    public static void pause(boolean host) {
        for (Listener l : listeners) l.onPause(host);
    }
}
