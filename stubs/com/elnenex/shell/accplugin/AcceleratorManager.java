/*
 * Stand-in for the host shell's native speed library, a device-level hook that can't run here.
 * After initLibrary it reports itself hooked, with hook type 1 and fixed counters.
 */
package com.elnenex.shell.accplugin;

import android.content.Context;

public final class AcceleratorManager {
    private static int hookType;

    public static void initLibrary(Context shellContext, Context context) {
        hookType = 1;
    }

    public static int getHookType() {
        return hookType;
    }

    public static int isHooked() {
        return hookType != 0 ? 1 : 0;
    }

    public static int getModifyVersion() {
        return 1;
    }

    public static int[] getxuid() {
        return new int[] {10000, 10000, 10000};
    }

    public static int[] getxgid() {
        return new int[] {10000, 10000, 10000};
    }

    public static int getClockGetTimeCalledTimesInInline() {
        return 0;
    }

    public static int getClockGetTimeCalledTimesInInline2() {
        return 0;
    }

    public static int getGetTimeOfDayCalledTimesInInline() {
        return 0;
    }

    public static int getGetTimeOfDayCalledTimesInInline2() {
        return 0;
    }

    public static int getClockGetTimeCalledTimesInGotHook() {
        return 0;
    }

    public static int getClockGetTimeCalledTimesInGotHook2() {
        return 0;
    }

    public static int getGetTimeOfDayCalledTimesInGotHook() {
        return 0;
    }

    public static int getGetTimeOfDayCalledTimesInGotHook2() {
        return 0;
    }

    public static long getGetTimeOfDayDiffInInline() {
        return 0L;
    }

    public static long getGetTimeOfDayDiffInGotHook() {
        return 0L;
    }

    public static long getClockGetTimeDiffInInline() {
        return 0L;
    }

    public static long getClockGetTimeDiffInGotHook() {
        return 0L;
    }
}
