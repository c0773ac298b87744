/*
 * Stand-in for Tencent's analytics SDK (not served by any registry here). An analytics service is
 * not rebuilt: what it is given is written to Android's log under the tag "StatService", nothing is
 * sent.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public final class StatService {
    public static void startStatService(Context context, String appKey, String sdkVersion) {
        Log.d("StatService", "start " + appKey + " " + sdkVersion);
    }

    public static void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
        Log.d("StatService", "begin " + event + " " + properties);
    }

    public static void trackCustomEndKVEvent(Context context, String event, Properties properties) {
        Log.d("StatService", "end " + event + " " + properties);
    }

    public static void onResume(Context context) {
        Log.d("StatService", "resume");
    }

    public static void onPause(Context context) {
        Log.d("StatService", "pause");
    }
}
