/*
 * Stand-in for the host shell's misc helpers.
 */
package com.elnenex.plugin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collection;

public final class MiscUtil {
    /** Lower-case hex MD5 of the text's bytes. */
    public static String md5(String text) {
        MessageDigest md = digest();
        md.update(text.getBytes());
        return hex(md.digest());
    }

    /** Lower-case hex MD5 of the file's content, or "" when it can't be read. */
    public static String md5(File file) {
        MessageDigest md = digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
        } catch (IOException e) {
            return "";
        }
        return hex(md.digest());
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Rounded half up to one decimal. */
    public static double getRound(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
