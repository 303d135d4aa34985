/*
 * Prepares the platform web view for the current process. init does nothing. initFromOtherProcess
 * gives a process other than the main one its own web data folder, and does so only on the first
 * call.
 */
package com.tencent.grobot.embed.webview;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

/**
 * Set-up of the platform web view.
 */
public class WebViews {
    /**
     * Set by the first call whatever the process is, so later calls never change the suffix again.
     */
    private static boolean dataDirectorySet;

    /** The platform web view needs no set-up before use. */
    public static void init(Context context, boolean supportGVoice) {
    }

    /**
     * A process other than the app's main one keeps its web data in its own folder, as the
     * platform requires before that process's first web view.
     */
    public static synchronized void initFromOtherProcess(Context context) {
        String process = Application.getProcessName();
        if (!dataDirectorySet && !context.getPackageName().equals(process)) {
            WebView.setDataDirectorySuffix(process);
        }
        dataDirectorySet = true;
    }
}
