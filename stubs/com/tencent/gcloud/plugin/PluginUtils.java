package com.tencent.gcloud.plugin;

import android.util.Log;

/**
 * Stand-in for the plugin layer's native loader. The project's native plugins are not in the
 * tree, so a library that cannot be loaded is logged and skipped; this never throws.
 */
public class PluginUtils {
    public static void loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
        } catch (Throwable t) {
            Log.w("PluginUtils", "native plugin not loaded: " + libName + " (" + t + ")");
        }
    }
}
