/*
 * Wraps the com.tencent.stat statistics SDK as a process-wide singleton, and init must run once
 * before getInstance, which throws otherwise. init reads a TA_APPKEY meta-data value and
 * configures and starts the SDK with a built-in key and channel only when that value is empty;
 * otherwise it leaves reporting disabled. trackEvent, onResume and onPause check the enabled flag
 * and swallow any SDK error, so a failed setup turns them into no-ops.
 */
package com.elnenex.accplugin.process.mta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.elnenex.accplugin.util.ApiClient;

import java.util.Properties;

public final class MtaManager {
    public static String startAccEvent = "start_acc";
    public static String stopAccEvent = "stop_acc";
    public static String initEvent = "init";

    /**
     * Set once by init; any later init call only logs and returns.
     */
    private static MtaManager instance;
    private static String gpAppKey = "YOUR_GP_MTA_APP_KEY";
    private static String cnAppKey = "YOUR_CN_MTA_APP_KEY";

    /**
     * Holds the application context, so the singleton does not keep an Activity or Service alive.
     */
    private Context context;
    private String appName = "";
    /**
     * Cleared by init when the manifest key is non-empty or when setup throws; it gates every
     * reporting method.
     */
    private boolean enabled = true;
    /**
     * When true, init uses the GP key and channel instead of CN.
     */
    private boolean googlePlay;

    private MtaManager(Context context) {
        this.context = context.getApplicationContext();
        appName = ApiClient.getAppName(this.context);
    }

    /**
     * Any failure, including a null metaData bundle, is caught and yields an empty string, which
     * init treats the same as an absent key.
     */
    private String readAppKey() {
        try {
            ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("TA_APPKEY");
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    public static void init(Context context) {
        if (instance != null) {
            Log.d("MtaManagerImpl", "You should call init only onece!!!");
            return;
        }

        instance = new MtaManager(context);
        try {
            String appKey = instance.readAppKey();
            if (TextUtils.isEmpty(appKey)) {
                appKey = cnAppKey;
                String channel = "CN";
                if (instance.googlePlay) {
                    appKey = gpAppKey;
                    channel = "GP";
                }
                StatConfig.setAppKey(appKey);
                StatConfig.setAppKey(context, appKey);
                StatConfig.setInstallChannel(channel);
                StatConfig.setInstallChannel(context, channel);
                StatConfig.setDebugEnable(false);
                StatConfig.setAppVersion(ApiClient.versionName);
                StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
                StatService.startStatService(context, appKey, "2.1.0");
                instance.trackEvent(initEvent);
                return;
            }
            instance.enabled = false;
        } catch (Throwable th) {
            instance.enabled = false;
        }
    }

    public synchronized static MtaManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return instance;
    }

    /**
     * Each event is sent as a begin/end key-value pair carrying the same properties, tagged with
     * the app name read at construction.
     */
    public final void trackEvent(String event) {
        if (enabled) {
            try {
                Properties properties = new Properties();
                properties.setProperty("appName", this.appName);
                StatService.trackCustomBeginKVEvent(context, event, properties);
                StatService.trackCustomEndKVEvent(context, event, properties);
            } catch (Throwable th) {
            }
        }
    }

    public final void onResume() {
        if (enabled) {
            try {
                StatService.onResume(context);
            } catch (Throwable th) {
            }
        }
    }

    public final void onPause() {
        if (enabled) {
            try {
                StatService.onPause(context);
            } catch (Throwable th) {
            }
        }
    }
}
