/*
 * Maps an SdkInfo to its patch folder under the app's files directory and reports that folder only
 * when it holds at least one entry. Each call also records the lookup's parameters in a static
 * string for the debug screen.
 */
package com.tencent.grobot.sdkfix.impl;

import android.content.Context;

import com.tencent.grobot.sdkfix.bean.SdkInfo;

import java.io.File;

/**
 * Finds the patch delivered for an SDK version: the folder files/grobot/patch/[sdkVersion].
 * Its delivery into that folder happens outside the app.
 */
public class RDeliveryPatchFetcher {
    private static String lastParams = "";

    /** The folder's path, null when there is no patch. */
    public static String fetch(Context context, SdkInfo info) {
        // Overwritten on every call, so only the latest lookup is kept.
        lastParams = "sdk=" + info.sdkName + ", sdkVersion=" + info.sdkVersion + ", gameId=" + info.fetchExt.gameId
                + ", msdkGameId=" + info.fetchExt.msdkGameId + ", openId=" + info.fetchExt.userOpenId
                + ", debug=" + info.isDebugEnv;
        File dir = new File(context.getFilesDir(), "grobot" + File.separator + "patch" + File.separator + info.sdkVersion);
        // list() gives null when the folder is missing or is not a directory, so both that case
        // and an empty folder return null; for example, sdkVersion "2.1" looks in
        // files/grobot/patch/2.1.
        String[] files = dir.list();
        return files != null && files.length > 0 ? dir.getAbsolutePath() : null;
    }

    /** What the last lookup asked for, for the debug screen. */
    public static String getLastResHubParams() {
        return lastParams;
    }
}
