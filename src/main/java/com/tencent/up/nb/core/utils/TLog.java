/*
 * Sends log lines to the sink set by init or, while none is set, to android.util.Log, always
 * putting the configured prefix before the tag. The state is static, so one init affects every
 * caller, and a later init replaces both the sink and the prefix.
 */
package com.tencent.up.nb.core.utils;

import android.util.Log;

import com.tencent.grobot_hippy.mtt.hippy.adapter.HippyLogAdapter;

/**
 * Log of the NB core and the page modules. Until NBCoreInit.initSDK hands in the sink, lines go to
 * android.util.Log. Tags get the prefix given to initSDK.
 */
public class TLog {
    private static LogInterface sLog;
    private static String sPrefix = "";

    /**
     * The page engine's log, written here at the engine's level.
     */
    public static HippyLogAdapter sHippyLogAdapter = (level, tag, msg) -> {
        // Levels are android.util.Log constants: ERROR and above go to e, while WARN and INFO keep
        // their level. VERBOSE, DEBUG and any other value fall through to d.
        if (level >= Log.ERROR) {
            e(tag, msg);
        } else if (level == Log.WARN) {
            w(tag, msg);
        } else if (level == Log.INFO) {
            i(tag, msg);
        } else {
            d(tag, msg);
        }
    };

    public static void init(LogInterface log, String prefix) {
        sLog = log;
        // A null prefix becomes empty, so the writers never put the text "null" before a tag.
        sPrefix = prefix == null ? "" : prefix;
    }

    public static void d(String tag, String msg) {
        if (sLog != null) sLog.d(sPrefix + tag, msg); else Log.d(sPrefix + tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sLog != null) sLog.i(sPrefix + tag, msg); else Log.i(sPrefix + tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sLog != null) sLog.w(sPrefix + tag, msg); else Log.w(sPrefix + tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sLog != null) sLog.e(sPrefix + tag, msg); else Log.e(sPrefix + tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        // The stack trace is flattened into the message, so sinks only need the two-argument form.
        e(tag, msg + " " + Log.getStackTraceString(t));
    }
}
