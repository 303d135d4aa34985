/*
 * Computes the MD5 of a string (its UTF-8 bytes) or of a whole stream, and returns 32 lower-case
 * hex characters.
 */
package com.tencent.grobot.api.system;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex. */
public class Encrypt {
    public static String md5(String text) {
        MessageDigest md = digest();
        return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Reads the stream to its end and closes it; null when it cannot be read. */
    public static String md5(InputStream in) {
        MessageDigest md = digest();
        byte[] buf = new byte[8192];
        // The caller's stream is closed here on every path, whether the read succeeds or fails.
        try (InputStream is = in) {
            for (int n; (n = is.read(buf)) > 0; ) md.update(buf, 0, n);
        } catch (IOException e) {
            return null;
        }
        return hex(md.digest());
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Masking keeps a negative byte positive: -1 becomes 255, written "ff", and %02x pads 5 to
        // "05".
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
