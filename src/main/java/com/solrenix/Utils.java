/*
 * Provides file helpers that take an app context: recursive deletion, making sure a directory
 * exists under the app's internal files directory, and copying an asset out to a file path once.
 * getDataDir returns null only for a null context and ignores mkdirs results. copyAssetsFiles2SD
 * returns null when an I/O error occurs.
 */
package com.solrenix;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Utils {
    private static final String TAG = "Utils";

    /**
     * Deletes depth-first, removing children before their directory because delete fails on a
     * non-empty directory. Delete results are ignored, and a null from listFiles simply skips the
     * children.
     */
    public static void deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        dir.delete();
    }

    public static String getDataDir(Context ctx, String subPath) {
        if (ctx == null) {
            TLog.d(TAG, "getDataDir, context is null");
            return null;
        }

        String dir = ctx.getFilesDir().getAbsolutePath() + File.separator + subPath;
        File oldFile = new File(dir);

        // A plain file at the path is deleted and replaced by a directory, while an existing
        // directory keeps its contents. The path is returned even if mkdirs fails.
        if (oldFile.exists()) {
            if (!oldFile.isDirectory()) {
                deleteRecursive(oldFile);
                oldFile.mkdirs();
            }
            return dir;
        }
        oldFile.mkdirs();
        return dir;
    }

    public static File copyAssetsFiles2SD(Context context, String in, String out) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            File out_file = new File(out);
            // A non-empty file at out counts as already copied and is returned without opening the
            // asset. An empty file falls through to the delete branch below.
            if (out_file.exists() && out_file.length() != 0) {
                return out_file;
            }
            is = context.getAssets().open(in);
            if (!out_file.exists()) {
                TLog.d(TAG, "copyAssetsFiles2SD, no exist file.");
                out_file.getParentFile().mkdirs();
                out_file.createNewFile();
            } else {
                TLog.d(TAG, "copyAssetsFiles2SD, exist file error.");
                // The empty file is removed here, and the FileOutputStream below creates it again.
                out_file.delete();
            }
            fos = new FileOutputStream(out_file);
            // Copies in 4 KiB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4 * 1024];
            while (true) {
                int i;
                i = is.read(buffer);
                if (i == -1) break;
                fos.write(buffer, 0, i);
            }
            fos.flush();
            fos.close();
            return out_file;
        } catch (IOException e) {
            TLog.e(TAG, "copyAssetesFiles2SD" + e);
            // Callers get null on any I/O failure. A partial copy is removed, or the next call
            // would return it as already copied.
            new File(out).delete();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    TLog.e(TAG, "copyAssetesFiles2SD closing io failed" + e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    TLog.e(TAG, "copyAssetesFiles2SD closing io failed" + e);
                }
            }
        }
    }

    private Utils() {}
};
