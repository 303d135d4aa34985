/*
 * Readies the web engine core through QbSdk unless it is already initialised. initFromOtherProcess
 * takes the same path, so a process whose core is up skips initialisation.
 */
package com.tencent.grobot.tbs.webview;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Set-up of the web engine: its core is readied once per process.
 */
public class WebViews {

    public static void init(Context context, boolean supportGVoice) {
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.initX5Environment(context, null);
        }
    }

    /** The web engine's data stays apart per process; its core still has to be readied. */
    public static void initFromOtherProcess(Context context) {
        init(context, false);
    }
}
