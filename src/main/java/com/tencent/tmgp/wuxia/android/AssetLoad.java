/*
 * Reads assets packaged in the app through UnityPlayer.currentActivity, which must be set before
 * any call, either into memory, onto a filesystem path, or only to test that they open. Errors
 * never propagate: they become null, false, a partial result or just a log line.
 */
package com.tencent.tmgp.wuxia.android;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetLoad {
    /**
     * Drains the stream in 1024-byte chunks; an IOException mid-read is swallowed and the bytes
     * read so far are returned.
     */
    private static byte[] readtextbytes(InputStream Fin) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = Fin.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            Fin.close();
        } catch (IOException e) {
        }
        return outStream.toByteArray();
    }

    public static byte[] loadFile(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = UnityPlayer.currentActivity.getAssets().open(fileName);
            if (inputStream == null) {
                Log.e("loadFile failed : ", fileName);
                return null;
            }
        } catch (IOException e) {
            // A missing or unreadable asset returns null instead of throwing.
            Log.e("ZalneRia LoadFile", e.getMessage());
            return null;
        }
        return readtextbytes(inputStream);
    }

    public static void copyFile(String srcFileName, String destFileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = UnityPlayer.currentActivity.getAssets().open(srcFileName);
            // FileOutputStream replaces any existing file at destFileName; on an IOException the
            // copy stops and a partial file may remain.
            outputStream = new FileOutputStream(destFileName);
            int len;
            byte[] buffer = new byte[10240];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            Log.e("ZalneRia Copy exception", e.getMessage());
        }
    }

    public static boolean isFileExists(String fileName) {
        try {
            // Existence is tested by opening the asset; any IOException, such as for a missing
            // file, yields false.
            InputStream inputStream = UnityPlayer.currentActivity.getAssets().open(fileName);
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
                return true;
            }
        } catch (IOException e) {

        }
        return false;
    }
}
