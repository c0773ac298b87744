/*
 * Stand-in for the host shell's stream helper.
 */
package com.elnenex.plugin.utils;

import java.io.Closeable;

public final class IOUtil {
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }
}
