package com.tencent.gcloud.msdk.tools;

import android.util.Log;

/**
 * Stand-in for the platform SDK's native loader. Its native library is not in the tree, so a
 * library that cannot be loaded is logged and skipped; this never throws.
 */
public class NDKHelper {
    public static void loadSO() {
        try {
            System.loadLibrary("MSDKPIXCore");
        } catch (Throwable t) {
            Log.w("NDKHelper", "native library not loaded: MSDKPIXCore (" + t + ")");
        }
    }
}
