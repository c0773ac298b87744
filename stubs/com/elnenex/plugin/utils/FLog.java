/*
 * Stand-in for the host shell's log helper: writes to Android's log.
 */
package com.elnenex.plugin.utils;

import android.util.Log;

public final class FLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
