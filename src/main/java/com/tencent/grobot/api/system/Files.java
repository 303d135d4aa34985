/*
 * Resolves and creates the SDK's folders under the host context's internal files dir. The
 * page-bundle root depends on a static partition id, which must be set before getNBPath is called.
 */
package com.tencent.grobot.api.system;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/** The SDK's folders under the app's files dir. */
public class Files {
    private static String partitionId = "";

    /** The folder at the given path under the files dir, created when missing. */
    public static String getInnerFilesDir(String rel) {
        Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }
        File dir = new File(context.getFilesDir(), rel);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a non-empty folder; listFiles is null
            // for a plain file, which is then deleted directly.
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    /** Partitions the page bundles, one folder per partition (the game). */
    public static void setPartitionId(String id) {
        partitionId = id == null ? "" : id;
    }

    /** The root folder of the page bundles of the current partition. */
    public static String getNBPath() {
        String rel = "grobot" + File.separator + "nb";
        // With partition "p1" the folder is grobot/nb/p1; with no partition it is grobot/nb.
        return getInnerFilesDir(TextUtils.isEmpty(partitionId) ? rel : rel + File.separator + partitionId);
    }
}
