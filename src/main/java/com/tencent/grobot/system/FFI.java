/*
 * Keeps a process-wide copy of the page open mode and the fallback page, guarded by the class
 * lock, in front of the native Logger. fetchLogConfig starts the log itself through init. With
 * fromCache false it asks the native side to update and store the config. A later call with
 * fromCache true copies the stored values into the fields the getters return. release puts those
 * fields back to their defaults.
 */
package com.tencent.grobot.system;

import android.content.Context;
import android.util.Log;

import com.tencent.grobot.BuildConfig;
import com.tencent.grobot.Logger;
import com.tencent.grobot.api.system.AppContexts;

import java.io.File;

/**
 * The Java side of the native core, over Logger: the log, the remote log config, and the open
 * mode that config gives pages. The native update stores the fallback page's url and extra
 * params with Logger.saveConfigValue under "fallback_h5_url" and "fallback_extra_params"; the
 * open mode it reports is stored here under "open_mode".
 */
public class FFI {
    private static final String KEY_OPEN_MODE = "open_mode";
    private static final String KEY_FALLBACK_URL = "fallback_h5_url";
    private static final String KEY_FALLBACK_PARAMS = "fallback_extra_params";
    /**
     * Set after the first InitLog; every later init call returns at once.
     */
    private static boolean inited;
    private static Logger.GalateaOpenMode openMode = Logger.GalateaOpenMode.Default;
    private static String fallbackUrl = "";
    private static String fallbackExtraParams = "";

    /** Starts the native log once; null takes the host context. */
    public static synchronized void init(Context context) {
        // A null context falls back to the host context; if that is null too, nothing starts and a
        // later call can try again.
        if (context == null) context = AppContexts.host();
        if (inited || context == null) return;
        File dir = new File(context.getFilesDir(), "grobot" + File.separator + "log");
        dir.mkdirs();
        Logger.InitLog(context, "grobot_ffi", dir.getAbsolutePath(), !BuildConfig.DEBUG);
        inited = true;
    }

    /** priority is an android.util.Log level. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
        // Maps Android priorities to LogLevel indexes by their offset from VERBOSE, clamped to
        // 0..4: VERBOSE (2) gives 0, INFO (4) gives 2, ERROR (6) gives 4, and ASSERT (7) is
        // clamped to 4.
        Logger.Log(Logger.LogLevel.values()[Math.max(0, Math.min(4, priority - Log.VERBOSE))], tag, msg);
    }

    public static void prefetchConfig(String json) {
        Logger.PrefetchLogger(json);
    }

    /** Forgets the closed page's open mode. */
    public static synchronized void release() {
        // Holds the class lock, so it cannot interleave with a fromCache read.
        openMode = Logger.GalateaOpenMode.Default;
        fallbackUrl = "";
        fallbackExtraParams = "";
    }

    /** fromCache reads the stored config; otherwise the native side fetches it anew. */
    public static void fetchLogConfig(boolean debug, boolean fromCache) {
        init(null);
        if (fromCache) {
            // Updates the three fields under the same lock the getters take.
            synchronized (FFI.class) {
                int mode = parse(Logger.getConfigValue(KEY_OPEN_MODE));
                // An ordinal past the end of the enum falls back to index 0; for example, a stored
                // "7" with fewer than eight modes gives values()[0].
                openMode = Logger.GalateaOpenMode.values()[mode < Logger.GalateaOpenMode.values().length ? mode : 0];
                fallbackUrl = Logger.getConfigValue(KEY_FALLBACK_URL);
                fallbackExtraParams = Logger.getConfigValue(KEY_FALLBACK_PARAMS);
            }
            return;
        }
        Context context = AppContexts.host();
        String appPath = context == null ? "" : context.getFilesDir().getAbsolutePath();
        // The callback stores only the ordinal of the reported mode; the fields change only on a
        // later fromCache call.
        Logger.UpdateLogger(appPath, "", debug, "", debug, (mode, errorMsg, activated, pkgName) ->
                Logger.saveConfigValue(KEY_OPEN_MODE, String.valueOf(mode.ordinal())));
    }

    private static int parse(String value) {
        try {
            // Negative numbers become 0, and anything that is not an int, null included, also
            // gives 0, so the index is never negative.
            return Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static synchronized Logger.GalateaOpenMode GetCurOpenMode() {
        return openMode;
    }

    public static synchronized String GetCurFallbackH5Url() {
        return fallbackUrl;
    }

    public static synchronized String GetCurFallbackExtraParams() {
        return fallbackExtraParams;
    }
}
