/*
 * Builds the path of one file inside a bundle folder under the bundle root that GlobalUtil holds.
 */
package com.tencent.up.nb.core.utils;

import java.io.File;

public class FileUtil {

    /** A file of the bundle folder of pathId, e.g. "<nbPath>/p1/<fileName>". */
    public static String getLocalFilePath(String pathId, String fileName) {
        return GlobalUtil.getInstance().nbPath() + File.separator + pathId + File.separator + fileName;
    }
}
