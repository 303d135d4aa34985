package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for the push SDK's settings; the stand-in keeps no debug log, so debug mode changes nothing. */
public class XGPushConfig {
    public static void enableDebug(Context context, boolean enable) {
    }
}
