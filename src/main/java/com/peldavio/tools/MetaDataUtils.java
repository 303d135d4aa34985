/*
 * Reads meta-data values from the app's manifest, either from the application element
 * (readFromAppLN, overloaded by the type of the default) or from the calling activity
 * (readFromACT). Each lookup queries PackageManager again. It returns the supplied default when
 * the entry, the meta-data bundle or the package info is missing, and logs lookup errors only at
 * debug level.
 */
package com.peldavio.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {
    /**
     * The overload is chosen by the default's type: passing "" reads a string, and passing 0 reads
     * an int.
     */
    public static String readFromAppLN(Context context, String key, String defaultVal) {
        String metaVal = defaultVal;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            if (ai.metaData != null) {
                metaVal = ai.metaData.getString(key, metaVal);
            }
        } catch (PackageManager.NameNotFoundException e) {
            GLLog.d(e.getMessage());
        } catch (ClassCastException e) {
            GLLog.d(e.getMessage());
        }
    }
        return metaVal;
    }

    public static boolean readFromAppLN(Context context, String key, boolean defaultVal) {
        boolean metaVal = defaultVal;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    metaVal = ai.metaData.getBoolean(key, metaVal);
                }
            } catch (PackageManager.NameNotFoundException e) {
                GLLog.d(e.getMessage());
            } catch (ClassCastException e) {
                GLLog.d(e.getMessage());
            }
        }
        return metaVal;
    }

    public static int readFromAppLN(Context context, String key, int defaultVal) {
        int metaVal = defaultVal;
        // Only this overload checks for a null context before using it.
        if (context == null) {
            return metaVal;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                metaVal = ai.metaData.getInt(key, metaVal);
            }
        } catch (PackageManager.NameNotFoundException e) {
            GLLog.d(e.getMessage());
        } catch (Exception e) {
            GLLog.d(e.getMessage());
        }
    }

        return metaVal;
}

    public static String readFromACT(Context context, String key, String defaultVal) {
        String metaVal = defaultVal;
        PackageManager pm = context.getPackageManager();
        // Only an Activity has a component to look up, so any other Context gets defaultVal. The
        // value comes from that activity's manifest entry, not from the application's.
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            ComponentName cn = act.getComponentName();
            try {
                ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    metaVal = ai.metaData.getString(key, metaVal);
                }
            } catch (PackageManager.NameNotFoundException e) {
                GLLog.d(e.getMessage());
            }
        }
        return metaVal;
    }
}
