package com.tencent.grobot;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Wraps native logging behind static methods. InitLog stores the application context and a
 * SharedPreferences file and starts the native logger; PrefetchLogger needs that context, and
 * UpdateLogger stores a callback that InvokeUpdateResultCallback later hands results to. Config
 * values live in the same preferences file.
 */
public class Logger {

    private static Context appContext;
    private static SharedPreferences prefs;
    private static UpdateResultCallback updateResultCallback = null;

    private static native void LogNative(int level, String tag, String msg);

    public static native void InitLogNative(String logDirectory, boolean isRelease);

    public static native void StopLog();

    public static native void ReportFeedbackNative(String openId, String feedbackInfo);

    public static native String GetMergedLogsNative(String openId, String prefix);

    public static native void PrefetchLoggerNative(Context context, String configJson);

    private static native void UpdateLoggerNative(Context context, String serviceID, String configUUID, boolean isTest, boolean isResetGHippy, String pluginUrl);

    /**
     * Maps the integer onto GalateaOpenMode by ordinal: 1 becomes WebPage, while 3 or -1 only logs
     * an error. With no callback stored, a valid result is dropped.
     */
    private static void InvokeUpdateResultCallback(int openModeValue, String errormsg, boolean galActivated, String galPkgVer) {
        if (openModeValue >= 0 && openModeValue < GalateaOpenMode.values().length) {
            if (updateResultCallback != null) {
                updateResultCallback.invoke(GalateaOpenMode.values()[openModeValue], errormsg, galActivated, galPkgVer);
            }
        } else {
            Log(LogLevel.Error, "Logger", "Unknown open mode:" + openModeValue);
        }
    }

    /**
     * Ordinals go to native code, Verbose as 0 up to Error as 4, so reordering changes the levels
     * sent.
     */
    public enum LogLevel {
        Verbose,
        Debug,
        Info,
        Warn,
        Error
    }

    /**
     * The order matters because InvokeUpdateResultCallback indexes values() by the integer it
     * receives.
     */
    public enum GalateaOpenMode {
        Default,
        WebPage,
        WebLayer
    }

    public interface UpdateResultCallback {
        void invoke(GalateaOpenMode openMode, String errorMsg, boolean isGalActivated, String galActivatedPkgName);
    }

    public static void PrefetchLogger(String configJson) {
        if (Logger.appContext == null) {
            Log.e("Logger", "PrefetchLogger error, null context");
            return;
        }
        Logger.PrefetchLoggerNative(appContext, configJson);
    }

    public static void UpdateLogger(String appPath, String configUUID, boolean isTest, String resetGalateaConfig, boolean isDebug, UpdateResultCallback callback) {
        // Replaces any earlier callback, so only the latest one receives results.
        updateResultCallback = callback;
        Logger.UpdateLoggerNative(appContext, appPath, configUUID, isTest, isDebug, resetGalateaConfig);
    }
    
    public static void InitLog(Context context, String prefsName, String logDirectory, boolean isRelease) {
        Logger.appContext = context.getApplicationContext();
        Logger.prefs = Logger.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Logger.InitLogNative(logDirectory, isRelease);
    }
    
    public static void Log(LogLevel level, String tag, String msg) {
        Logger.LogNative(level.ordinal(), tag, msg);
    }

    public static void saveConfigValue(String key, String value) {
        // Before InitLog, prefs is null and writes are dropped; apply writes asynchronously.
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static String getConfigValue(String key) {
        // Returns an empty string both before InitLog and for an absent key.
        return prefs != null ? prefs.getString(key, "") : "";
    }

}
