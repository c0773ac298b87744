/*
 * Stand-in for Tencent's analytics SDK (not served by any registry here). An analytics service is
 * not rebuilt: the configuration is kept, nothing is sent.
 */
package com.tencent.stat;

import android.content.Context;

public final class StatConfig {
    static String appKey;
    static String installChannel;
    static String appVersion;
    static boolean debugEnable;
    static StatReportStrategy strategy;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppKey(Context context, String key) {
        appKey = key;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static void setInstallChannel(Context context, String channel) {
        installChannel = channel;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void setStatSendStrategy(StatReportStrategy reportStrategy) {
        strategy = reportStrategy;
    }
}
