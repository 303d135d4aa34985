/*
 * Sends initialisation to the TBS or the embedded web view package, depending on whether
 * com.tencent.smtt.sdk.QbSdk can be loaded.
 */
package com.tencent.grobot.webview;

import android.content.Context;

public class WebViews {

    /**
     * Stays null until a lookup succeeds, so null means "not yet known".
     */
    private static Boolean isSupportTbs;

    public static void init(Context context, boolean supportGVoice){
        if (supportTbs()) {
            com.tencent.grobot.tbs.webview.WebViews.init(context, supportGVoice);
        } else {
            com.tencent.grobot.embed.webview.WebViews.init(context, supportGVoice);
        }
    }

    public static void initFromOtherProcess(Context context){
        if (supportTbs()) {
            com.tencent.grobot.tbs.webview.WebViews.initFromOtherProcess(context);
        } else {
            com.tencent.grobot.embed.webview.WebViews.initFromOtherProcess(context);
        }
    }

    public static boolean supportTbs() {
        if (isSupportTbs != null) {
            return isSupportTbs;
        }
        ClassLoader classLoader = WebViews.class.getClassLoader();
        boolean ret = false;
        try {
            // With no class loader the result is false and nothing is cached.
            if (classLoader != null) {
                ret = classLoader.loadClass("com.tencent.smtt.sdk.QbSdk") != null;
                // Only a successful load is cached. A ClassNotFoundException leaves the field
                // null, so each later call tries loadClass again and returns false.
                isSupportTbs = ret;
            }
        } catch (ClassNotFoundException e) {
            ret = false;
        }
        return ret;
    }

}
