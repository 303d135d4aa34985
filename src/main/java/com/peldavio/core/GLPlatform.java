/*
 * Holds process-wide SDK state: the cached and current activity and whether the native library has
 * loaded. initialize caches the activity, sets debug logging from app metadata, starts the remote
 * config fetch and then loads the native library, marking the SDK initialized only if that load
 * succeeds. getActivityCur prefers the activity given to setActivityCur and falls back to the
 * cached one.
 */
package com.peldavio.core;

import android.app.Activity;

import com.peldavio.tools.GLLog;
import com.peldavio.tools.GLTools;

public class GLPlatform {

    protected static boolean mIsLoadedSO = false;
    private static boolean mIsLoadingSO = false;
    private static boolean isInitialized = false;

    private static volatile Activity mActivityCached = null;
    private static Activity mActivityCur = null;

    private static boolean loadSO() {
        // A finished or in-progress load returns the current loaded flag without trying again, and
        // clears the loading flag.
        if (mIsLoadedSO || mIsLoadingSO) {
            GLLog.d("PeldaVioCore.so have been loaded");
            mIsLoadingSO = false;
            return mIsLoadedSO;
        }
        mIsLoadingSO = true;

        GLLog.d("try to load PeldaVioCore.so");
        try {
            System.loadLibrary("PeldaVioCore");
            mIsLoadedSO = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            GLLog.d("PeldaVioCore.so loading failed.");
        }

        mIsLoadingSO = false;

        return mIsLoadedSO;
    }

    public static boolean initialize(Activity activity) {
        if (isInitialized) {
            GLLog.d("GLSDK already initialized");
            // On repeat calls the given activity only fills the cache when releaseActivity has
            // emptied it; an existing one is kept.
            if (null == mActivityCached) {
                mActivityCached = activity;
            }
            return true;
        }
        if (null == activity) {
            return false;
        }

        mActivityCached = activity;

        boolean isDebug = GLTools.Meta.readFromAppLN(mActivityCached, "PeldaVio.Debug", false);
        GLLog.setDebugEnable(isDebug);
        // 初始化时初始化远端配置
        GLConfigManager.init(mActivityCached);
        // The config fetch has already started, so it runs even when this fails; a retry calls
        // GLConfigManager.init again, and earlier stored responses are kept.
        if (!loadSO()) {
            GLLog.d(" so library is not loaded");
            return false;
        }

        isInitialized = true;

        return isInitialized;
    }

    public static Activity getActivity() {
        return mActivityCached;
    }

    public static Activity getActivityCur() {
        return null != mActivityCur ? mActivityCur : mActivityCached;
    }

    public static void setActivityCur(final Activity activity){
        mActivityCur = activity;
    }

    /**
     * isInitialized stays true after this, so a later initialize only caches its activity again
     * and skips the rest of the setup.
     */
    public static void releaseActivity() {
        if (null != mActivityCached) {
            mActivityCached = null;
        }
        if (null != mActivityCur) {
            mActivityCur = null;
        }

    }
}
