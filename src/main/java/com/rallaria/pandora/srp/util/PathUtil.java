/*
 * Builds a new MP4 path for each recording from its type and the current time in milliseconds, for
 * example screen_record_1_<millis>.mp4.
 */
package com.rallaria.pandora.srp.util;

import java.io.File;

/** Where recordings are written: the app's cache directory, which the file provider serves. */
public class PathUtil {
    public static String createVideoFilePathTmp(int type) {
        return new File(SRCommon.getContext().getCacheDir(),
                "screen_record_" + type + "_" + System.currentTimeMillis() + ".mp4").getPath();
    }
}
