/*
 * Computes the md5 of a file by streaming it to Encrypt.md5; try-with-resources closes the stream
 * even when hashing throws.
 */
package com.tencent.up.nb.core.utils;

import com.tencent.grobot.api.system.Encrypt;

import java.io.FileInputStream;
import java.io.IOException;

public class MD5Util {

    /** Hex md5 of the file's bytes. */
    public static String getFileMD5(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return Encrypt.md5(in);
        }
    }
}
