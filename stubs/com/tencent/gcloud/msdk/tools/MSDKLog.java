package com.tencent.gcloud.msdk.tools;

import android.util.Log;

/** Stand-in for the platform SDK's logger. */
public class MSDKLog {
    public static void d(String msg) {
        Log.d("MSDK", msg);
    }
}
