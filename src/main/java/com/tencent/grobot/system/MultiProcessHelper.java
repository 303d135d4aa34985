/*
 * A lazily created singleton whose constructor sets the web data folder suffix. The static
 * suffixSet flag limits this to once per process, even after destroyInstance allows a new instance
 * to be made.
 */
package com.tencent.grobot.system;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import com.tencent.grobot.api.common.Utils;

/**
 * Lets the H5 screen use web views in a process of its own: such a process needs its own web
 * data folder, set before its first web view.
 */
public class MultiProcessHelper {
    private static MultiProcessHelper instance;
    private static boolean suffixSet;

    public static synchronized MultiProcessHelper getInstance() {
        if (instance == null) instance = new MultiProcessHelper();
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    private MultiProcessHelper() {
        // Runs only outside the main process and on Android P or later, where
        // setDataDirectorySuffix exists.
        if (!suffixSet && !Utils.isMainProcess(null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            try {
                // The suffix is the part of the process name after ':'; for example, "com.game:h5"
                // gives "h5", and a name without ':' is used whole.
                WebView.setDataDirectorySuffix(name.substring(name.indexOf(':') + 1));
            } catch (IllegalStateException e) {
                // a web view of this process is already up
            }
            // Set even after the exception, so no later instance tries again.
            suffixSet = true;
        }
    }
}
