/*
 * Shared Handlers for posting work to the main looper or to a single background looper that starts
 * on first use.
 */
package com.tencent.grobot.api.system;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** The main thread and one background thread of the SDK. */
public class Threads {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Handler bg;

    public static Handler mainThread() {
        return main;
    }

    public static synchronized Handler bgThread() {
        // Synchronized so that concurrent first calls start only one HandlerThread; nothing here
        // ever quits it.
        if (bg == null) {
            HandlerThread thread = new HandlerThread("grobot-bg");
            thread.start();
            bg = new Handler(thread.getLooper());
        }
        return bg;
    }
}
