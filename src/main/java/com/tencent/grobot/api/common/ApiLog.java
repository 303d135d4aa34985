/*
 * Formats a message with String.format and writes it at the matching level through Log.println;
 * log is the raw entry that takes a level and a finished string.
 */
package com.tencent.grobot.api.common;

import android.util.Log;

/**
 * The api module's log, to the system log. Messages are format strings; a trailing Throwable
 * argument adds its stack trace.
 */
public class ApiLog {
    public static void d(String tag, String fmt, Object... args) {
        log(Log.DEBUG, tag, format(fmt, args));
    }

    public static void i(String tag, String fmt, Object... args) {
        log(Log.INFO, tag, format(fmt, args));
    }

    public static void w(String tag, String fmt, Object... args) {
        log(Log.WARN, tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        log(Log.ERROR, tag, format(fmt, args));
    }

    public static void log(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }

    private static String format(String fmt, Object... args) {
        // With no arguments, fmt is logged as it is, so a '%' is not read as a format. Example:
        // e(tag, "load %s failed", name, ex) logs "load <name> failed" and then ex's stack trace,
        // because String.format ignores the extra argument.
        String msg = args.length == 0 ? fmt : String.format(fmt, args);
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            msg += "\n" + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        return msg;
    }
}
