/*
 * Writes log lines under one tag, each prefixed with the calling source file and line. Debug lines
 * are dropped until setDebugEnable(true) is called, but error lines are always written.
 */
package com.peldavio.tools;

import android.util.Log;

public class GLLog {

    private static final String TAG = "GLSDK";
    private static boolean isDebugEnable;

    public static void setDebugEnable(boolean enable)
    {
        isDebugEnable = enable;
    }

    private static String formatLogMessage(String msg) {
        String ret = msg;
        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        if (trace.length >= 2) {
            // Index 0 is this method, 1 is d or e, and 2 is their caller, which gives a prefix
            // like "[GLTools.java:42] ".
            StackTraceElement element = trace[2];
            ret = "[" + element.getFileName() + ":" + element.getLineNumber() + "] " + ret;
        }
        return ret;
    }

    public static void d(String msg) {
        if (isDebugEnable)
        {
            msg = formatLogMessage(msg);
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        msg = formatLogMessage(msg);
        Log.e(TAG, msg);
    }

}
