/*
 * Static device facts read from android.os.Build: a guess at whether this is a cloud phone, and a
 * one-line text of brand, model, release and API level.
 */
package com.tencent.grobot.system;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class Devices {
    /** A cloud phone (the game streamed from a server) names itself so in its build. */
    public static boolean isRunningOnCloudSystem(Context context) {
        // Lower-casing with Locale.US keeps the match independent of the device language.
        String build = (Build.MANUFACTURER + " " + Build.MODEL + " " + Build.HARDWARE).toLowerCase(Locale.US);
        return build.contains("cloud");
    }

    public static String getDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
