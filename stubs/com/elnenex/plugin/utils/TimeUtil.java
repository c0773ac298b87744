/*
 * Stand-in for the host shell's time helper.
 */
package com.elnenex.plugin.utils;

public final class TimeUtil {
    /** Whole days from the given time to now. */
    public static int getDaysTillNow(long millis) {
        return (int) ((System.currentTimeMillis() - millis) / (24L * 3600L * 1000L));
    }
}
