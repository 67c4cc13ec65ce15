/*
 * Computes a file's MD5 checksum by streaming it through a MessageDigest in 8 KB chunks and
 * hex-encoding the 16-byte result.
 */
package com.ixvotec.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * Lowercase hex MD5 of the file's bytes, or null when it can't be read.
     */
    public static String fileToMD5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                // Hashes only the bytes read on this pass, so a short last chunk adds no stale
                // data from the buffer.
                digest.update(buf, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking gives 0-255 and %02x pads to two digits, so byte -1 becomes "ff" and 5
                // becomes "05"; the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
