/*
 * Static entry point that forwards each public call to an IGRobot implementation loaded lazily by
 * class name, with the native "grobot" library loaded when the class initialises. The first call
 * that needs the implementation applies any hotfix, loads GRobotImpl through loadClass so a
 * patched class wins over the packaged one, and runs initFFI in the main process only. Each
 * forwarding method logs an error and returns a default such as false or 0 when loading fails.
 * setActivity records the activity, restores saved SdkInitExParams and starts patch setup once.
 */
package com.tencent.grobot.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.grobot.api.common.ApiLog;
import com.tencent.grobot.api.common.Utils;
import com.tencent.grobot.api.preload.LogConfigPreloader;
import com.tencent.grobot.api.preload.NBPreloader;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.sdkfix.PatchManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 快速调用的样式
 */
public class GRobot {
    public final static String TAG = "GRobot";
    /**
     * Set by getImpl; stays null after a failed load, so the next call tries again.
     */
    private static IGRobot impl;

    static {
        // Runs once when the class first initialises; the native getStringFromRemote depends on
        // it.
        System.loadLibrary("grobot");
    }

    private GRobot() {
        throw new UnsupportedOperationException("Can not create an object.");
    }

    private static IGRobot tryLoadImpl() {
        try {
            Class<?> clazz = loadClass("com.tencent.grobot.GRobotImpl");
            return (IGRobot) clazz.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Failed to load GRobotImpl", e);
        }

        return null;
    }

    /**
     * The method is synchronized, so the inner block on GRobot.class only runs for one thread and
     * only after impl was null on entry; a failed load leaves impl null, so each later call
     * repeats the hotfix and both load attempts.
     */
    private static synchronized IGRobot getImpl() {
        if (impl != null) {
            return impl;
        }

        ApiLog.i(TAG, "impl is null, load now");
        synchronized (GRobot.class) {
            if (impl == null) {
                // The hotfix is applied before the class lookup so loadClass can pick up a patched
                // GRobotImpl.
                SdkfixHelper.applyHotfix();
                impl = tryLoadImpl();
                if (impl == null) {
                    impl = tryLoadImpl();
                }
            }

            // initFFI runs once per successful load, and only when the host context is the main
            // process.
            if (impl != null) {
                Context context = AppContexts.host();
                if (Utils.isMainProcess(context)) {
                    impl.initFFI();
                } else {
                    Log.i(TAG, "setActivity: skip initFFI because not in main process");
                }
            }
        }

        return impl;
    }

    public static void showNativeView(String url) {
        IGRobot impl = getImpl();
        if (impl != null) {
            impl.showNativeView(url);
        } else {
            Log.e(TAG, "showNativeView: Failed to load GRobotImpl");
        }
    }

    public static void showNativeView(int language, String url) {
        IGRobot impl = getImpl();
        if (impl != null) {
            impl.showNativeView(language, url);
        } else {
            Log.e(TAG, "showNativeView: Failed to load GRobotImpl");
        }
    }

    public static void onGlobalCallback(int eventType, String result) {
        IGRobot impl = getImpl();
        if (impl != null) {
            impl.onGlobalCallback(eventType, result);
        } else {
            Log.e(TAG, "onGlobalCallback: Failed to load GRobotImpl");
        }
    }

    public static void init(String param) {
        IGRobot impl = getImpl();
        if (impl != null) {
            impl.init(param);
        } else {
            Log.e(TAG, "init: Failed to load GRobotImpl");
        }
    }

    public static void preload() {
        NBPreloader.preload();
        LogConfigPreloader.Preload();
    }

    public static void closeNativeView() {
        IGRobot impl = getImpl();
        if (impl != null) {
            impl.closeNativeView();
        } else {
            Log.e(TAG, "closeNativeView: Failed to load GRobotImpl");
        }
    }

    public static void closeGCloudView() {
        IGRobot impl = getImpl();
        if (impl != null) {
            impl.closeGCloudView();
        } else {
            Log.e(TAG, "closeGCloudView: Failed to load GRobotImpl");
        }
    }

    public static void OnSpeechToText(String result, int retCode) {
        IGRobot impl = getImpl();
        if (impl != null) {
            impl.OnSpeechToText(result, retCode);
        } else {
            Log.e(TAG, "OnSpeechToText: Failed to load GRobotImpl");
        }
    }

    public static boolean isShowing() {
        IGRobot impl = getImpl();
        if (impl != null) {
            return impl.isShowing();
        } else {
            Log.e(TAG, "isShowing: Failed to load GRobotImpl");
        }

        return false;
    }

    public static String getSoPath(String soName) {
        // Called for its side effect of loading the implementation and applying the hotfix, so the
        // patch lookup below sees the current patch.
        getImpl();
        String soPath = PatchManager.getPatchSoPath(soName);
        // A result different from soName is taken as the patched library path; otherwise the
        // packaged path is built, e.g. "foo" becomes nativeLibraryDir + "/libfoo.so".
        if (!soPath.equals(soName)) {
            return soPath;
        }

        Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("get context fail!");
        }

        String libDir = context.getApplicationInfo().nativeLibraryDir;
        return libDir + "/lib" + soName + ".so";
    }

    public static long loadSo(String soName, int type) {
        IGRobot impl = getImpl();
        if (impl != null) {
            return impl.loadSo(soName, type);
        } else {
            Log.e(TAG, "loadSo: Failed to load GRobotImpl");
        }

        return 0;
    }

    public static void setActivity(Activity activity) {
        // Slot 0 of AppContexts receives the activity, then stored SdkInitExParams overwrite the
        // in-memory ones, and patch setup runs if it has not yet.
        AppContexts.put(0, activity);
        sdkInitExParams.load(activity);
        if (!sdkFixInited.get()) {
            initSdkFix(activity);
        }
        ApiLog.i(TAG, "setActivity:" + activity);
    }

    public static void printLog(int level, String tag, String msg) {
        // Before the implementation is loaded, messages go straight to ApiLog, so logging alone
        // never triggers the hotfix and class load.
        if (impl == null) {
            ApiLog.log(level, tag, msg);
            return;
        }

        IGRobot impl = getImpl();
        if (impl != null) {
            impl.printLog(level, tag, msg);
        } else {
            Log.e(TAG, "printLog: Failed to load GRobotImpl");
        }
    }

    public static void initFFI() {
        IGRobot impl = getImpl();
        if (impl != null) {
            impl.initFFI();
        } else {
            Log.e(TAG, "initFFI: Failed to load GRobotImpl");
        }
    }

    public static void prefetchLogConfig(String json) {
        IGRobot impl = getImpl();
        if (impl != null) {
            impl.prefetchLogConfig(json);
        } else {
            Log.e(TAG, "prefetchLogConfig: Failed to load GRobotImpl");
        }
    }

    /**
     * Becomes true after the first SdkfixHelper.init, which later setActivity calls then skip.
     */
    private static final AtomicBoolean sdkFixInited = new AtomicBoolean(false);
    /**
     * Defaults to empty ids and no debug; replaced by setSdkInitExParams and refreshed from
     * preferences by setActivity.
     */
    private static SdkInitExParams sdkInitExParams = new SdkInitExParams("", "", false);

    public static SdkInitExParams getSdkInitExParams() {
        return sdkInitExParams;
    }

    public static void setSdkInitExParams(SdkInitExParams params) {
        // A null argument is ignored; otherwise the new values are persisted when a host context
        // exists, for setActivity to restore later.
        if (params != null) {
            sdkInitExParams = params;
            Context context = AppContexts.host();
            if (context != null) {
                sdkInitExParams.save(context);
            }
        }
    }

    private static void initSdkFix(Context context) {
        // Nothing happens without a context, leaving the flag false so a later call can still
        // initialise.
        if (!sdkFixInited.get() && context != null) {
            SdkfixHelper.init(context, sdkInitExParams, Utils.isMainProcess(context));
            sdkFixInited.set(true);
        }
    }

    /**
     * Game parameters for patch fetching, persisted in the "grobot_sdkfix" preferences file.
     */
    static public class SdkInitExParams {
        /**
         * 热更使用的一些游戏相关参数
         */
        public String gameId;
        public String openId;
        public boolean isDebugEnv;

        private static final String SP_SDK_FIX = "grobot_sdkfix";
        private static final String KEY_GAME_ID = "game_id";
        private static final String KEY_OPEN_ID = "open_id";
        private static final String KEY_DEBUG_ENV = "debug_env";

        public SdkInitExParams(String gameId, String openId, boolean isDebugEnv) {
            this.gameId = gameId;
            this.openId = openId;
            this.isDebugEnv = isDebugEnv;
        }

        public void save(Context context) {
            SharedPreferences sp = context.getSharedPreferences(SP_SDK_FIX, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_GAME_ID, gameId);
            editor.putString(KEY_OPEN_ID, openId);
            editor.putBoolean(KEY_DEBUG_ENV, isDebugEnv);
            editor.apply();
        }

        public void load(Context context) {
            SharedPreferences sp = context.getSharedPreferences(SP_SDK_FIX, Context.MODE_PRIVATE);
            // Stored values win; the current fields are only the fallbacks for keys that were
            // never saved.
            gameId = sp.getString(KEY_GAME_ID, gameId);
            openId = sp.getString(KEY_OPEN_ID, openId);
            isDebugEnv = sp.getBoolean(KEY_DEBUG_ENV, isDebugEnv);
        }
    }

    /**
     * 根据classname加载类，优先使用补丁
     *
     * @param className 需要加载的类名
     */
    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        // 兼容以'/'分隔的类名，如the/class/name。
        className = className.replace('/', '.');
        // The patched loader is tried first, and Class.forName is the fallback when there is no
        // patched loader or it lacks the class.
        ClassLoader patchClassloader = PatchManager.getPatchedClassLoader();
        if (patchClassloader != null) {
            try {
                return patchClassloader.loadClass(className);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "find class by patch fail: " + className + " classloader:" + patchClassloader);
            }
        }

        return Class.forName(className);
    }

    public static native String getStringFromRemote(String key);
}
