package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for the push SDK's settings. */
public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
