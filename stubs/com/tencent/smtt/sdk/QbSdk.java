package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the web engine's entry point. Its own web core is a native library that is not in
 * the tree; this stand-in runs the platform web view, so initialising the environment only marks
 * the core as ready and tells the callback that the platform core is in use.
 */
public class QbSdk {
    private static boolean coreInited;

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);
    }

    public static boolean isTbsCoreInited() {
        return coreInited;
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        coreInited = true;
        if (callback != null) {
            // Always false here; the real SDK reports true once its own core loads.
            callback.onViewInitFinished(false);
        }
    }

    /** The stand-in always runs the platform web view, which this asks for. */
    public static void forceSysWebView() {
    }
}
