/*
 * Small process and device helpers.
 */
package com.tencent.grobot.api.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public class Utils {
    private static String phoneModel;

    /**
     * Other processes of the app are named "package:name"; the context is not needed for that.
     */
    public static boolean isMainProcess(Context context) {
        // A null name from Application.getProcessName counts as the main process.
        String name = Application.getProcessName();
        return name == null || !name.contains(":");
    }

    public static String readPhoneModelFromCache() {
        // Build.MODEL is read once and then served from the field.
        if (phoneModel == null) {
            phoneModel = Build.MODEL;
        }
        return phoneModel;
    }
}
