/*
 * Package-private pass-through to android.util.Log for debug and error lines.
 */
package com.solrenix;

import android.util.Log;

/**
 * Log front of the package's JNI peers: each line goes to the system log under the caller's tag.
 */
class TLog {
    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
