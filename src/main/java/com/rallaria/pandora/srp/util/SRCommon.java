/*
 * Holds one process-wide Context for the recording code.
 */
package com.rallaria.pandora.srp.util;

import android.content.Context;

/** The application context of the recording stack, set when a recorder is set up. */
public class SRCommon {
    private static Context sContext;

    public static void setContext(Context context) {
        // Keeps the application context so that no activity is held; getContext returns null until
        // this has run.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
