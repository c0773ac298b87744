/*
 * Holds remote feature settings as one JSON object cached in the "cloud_config" preferences.
 * loadData parses the cached text into memory. The getters read from that object, prefix every key
 * with "ds_", and fall back to a default until loadData has succeeded. syncConfig fetches fresh
 * text from ServerApi on its own thread at most once a day, stores it only if it parses as JSON,
 * then calls loadData so readers see it.
 */
package com.elnenex.accplugin.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class CloudConfig {
    private static CloudConfig instance;
    private Context context;
    /**
     * Null until loadData succeeds; each load replaces the whole object.
     */
    private JSONObject config;

    public static synchronized CloudConfig getInstance() {
        if (instance == null) {
            throw new RuntimeException("CloudConfig not initialized");
        }
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("CloudConfig already initialized");
        }
        instance = new CloudConfig(context);
    }

    private CloudConfig(Context context) {
        this.context = context;
    }

    private String prefixKey(String key) {
        return "ds_" + key;
    }

    /**
     * A missing key, or a value JSONObject cannot read as a boolean, throws, and the catch turns
     * that into def.
     */
    public boolean getBooleanValue(String key, boolean def) {
        if (config == null) {
            return def;
        }
        try {
            return config.getBoolean(prefixKey(key));
        }
        catch (Throwable thr) {
            return def;
        }
    }

    public String getStringValue(String key) {
        if (config == null) {
            return null;
        }
        try {
            return config.getString(prefixKey(key));
        }
        catch (Throwable thr) {
            return null;
        }
    }

    public void loadData() {
        try {
            String data = context.getSharedPreferences("cloud_config", Context.MODE_PRIVATE).getString("config", "");
            // An empty cache yields an empty object, after which every lookup falls back to its
            // default.
            if (TextUtils.isEmpty(data)) {
               config = new JSONObject();
               Log.d("CloudConfig", "[loadData] empty");
            }
            else {
               config = new JSONObject(data);
               Log.d("CloudConfig", "[loadData] succeed: " + config.toString());
            }
        }
        catch (Throwable thr) {
            thr.printStackTrace();
            Log.d("CloudConfig", "[loadData] failed");
        }
    }

    public void syncConfig() {
        new Thread(new Runnable() {
            public void run() {
                SharedPreferences sp = CloudConfig.this.context.getSharedPreferences("cloud_config", Context.MODE_PRIVATE);
                long lastUpdateTs = sp.getLong("last_update_time", 0);
                long currentTs = System.currentTimeMillis();
                // Refetches only when more than 24 hours (86 400 000 ms) have passed since the
                // last saved update; a cache that was never synced has time 0 and always fetches.
                boolean shouldFetchData = currentTs - lastUpdateTs > 24 * 3600 * 1000;
                if (!shouldFetchData) {
                    Log.d("CloudConfig", "[syncConfig] no need to sync");
                    return;
                }
                Log.d("CloudConfig", "[syncConfig] fire  sync");
                String data = new ServerApi().getCloudConfig(CloudConfig.this.context);
                if (TextUtils.isEmpty(data)) {
                    Log.d("CloudConfig", "[syncConfig] ignore empty config");
                    return;
                }
                try {
                    // Parsed only to validate; the raw text is stored and parsed again by
                    // loadData. The update time is written only on this path, so an empty or
                    // invalid response leaves it unchanged and the next call tries again.
                    new JSONObject(data);
                    sp.edit().putString("config", data).commit();
                    sp.edit().putLong("last_update_time", currentTs).commit();
                    Log.d("CloudConfig", "[syncConfig] save config");
                    CloudConfig.this.loadData();
                }
                catch (Throwable thr) {
                    thr.printStackTrace();
                    Log.d("CloudConfig", "[syncConfig] ignore bad config");
                }
            }
        }).start();
    }
}
