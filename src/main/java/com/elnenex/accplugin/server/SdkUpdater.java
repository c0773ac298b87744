package com.elnenex.accplugin.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.elnenex.accplugin.helper.AppUtil;
import com.elnenex.plugin.client.ClientInfo;
import com.elnenex.plugin.utils.HttpUtil;
import com.elnenex.plugin.utils.MiscUtil;
import com.elnenex.plugin.utils.ReflectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkUpdater {

    private Context context;
    private volatile boolean updating;
    private static SdkUpdater instance = null;

    public static synchronized SdkUpdater getInstance() {
        if (null == instance) {
            throw new RuntimeException("You must call init first!!!");
        }
        return instance;
    }

    private SdkUpdater(Context ctx) {
        context = ctx;
    }

    public static void init(Context ctx) {
        if (null != instance) {
            throw new RuntimeException("You should call init only onece!!!");
        }
        instance = new SdkUpdater(ctx);
        fixUpdate(ctx);
    }

    private static void disableOldUpdate(String[] fix) {
        try {
            Class update = Class.forName(fix[0]);
            Object updateIns = update.getDeclaredMethod(fix[1]).invoke(null);
            ReflectUtil.getField(update, fix[2]).setBoolean(updateIns, true);
            Log.d("PluginUpdatePro", "[doFixUpdate] disable old plugin update succeed: " + TextUtils.join(",", fix));
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e("PluginUpdatePro", "[doFixUpdate] disable old plugin update failed: " + TextUtils.join(",", fix));
        }
    }

    private static void fixUpdate(Context ctx) {
        String[][] UPDATE_FIXES = {
                {"com.elnenex.a.d", "a", "b"},
                {"com.elnenex.plugins.PluginUpdate", "getInstance", "mIsRunning"}
        };

        String shellVersion = ClientInfo.getClientInfo(ctx).sdk_version_name;
        if (TextUtils.isEmpty(shellVersion)) {
            Log.e("PluginUpdatePro", "[fixUpdate] can not get shell version, abort");
            return;
        }

        Log.d("PluginUpdatePro", "[fixUpdate] shell version is " + shellVersion);
        if (shellVersion.compareTo("0.3.5.3") <= 0) {
            disableOldUpdate(UPDATE_FIXES[0]);
        } else if (shellVersion.compareTo("0.3.5.4") <= 0) {
            disableOldUpdate(UPDATE_FIXES[1]);
        }

    }

    public void checkUpdate(final Context ctx) {
        if (updating) {
            return;
        }
        updating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCheck(ctx);
                updating = false;
            }
        }).start();
    }

    private void doCheck(Context ctx) {
        try {
            AppUtil.trackEvent(context, "RequestUpdateSdk");

            long timestamp = System.currentTimeMillis() / 1000;
            JSONObject req = new JSONObject();
            req.put("head", ClientInfo.getClientInfo(context).toJSON());
            JSONObject body = new JSONObject();
            body.put("acc_version", AppUtil.getPluginVersionName(ctx, "acc.apk"));
            body.put("touch_version", AppUtil.getPluginVersionName(ctx, "touch.apk"));
            req.put("body", body);
            req.put("time", timestamp);
            Log.d("PluginUpdatePro", "[doCheck] req = " + req.toString());
            String postData = new String(Base64.encode(req.toString().getBytes(), Base64.DEFAULT));
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair("X8-API", "2"));
            String sign = MiscUtil.md5(postData + "SIGNATURE_SALT").toLowerCase();
            headers.add(new Pair("X8-Signature", sign));

            String rsp = new String(HttpUtil.doHttpPost("https://api.service.example/api/updatesdk/", postData, headers));
            Log.d("PluginUpdatePro", "[doCheck] rsp = " + rsp);
            JSONArray arr = new JSONArray(rsp);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String name = obj.getString("name");
                String url = obj.getString("url");
                String md5 = obj.getString("md5");
                if (!isPlainFileName(name)) {
                    Log.e("PluginUpdatePro", "[doCheck] invalid plugin name: " + name);
                    continue;
                }
                String path = AppUtil.getPluginPath(ctx, name);
                HttpUtil.downloadFile(url, path, md5);

                boolean success = MiscUtil.md5(new File(path)).equalsIgnoreCase(md5);
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("name", name);
                map.put("result", Boolean.toString(success));
                AppUtil.trackEventWithParams(context, "UpdateSdkResult", map);
            }
        } catch (Throwable ex1) {
            Log.d("PluginUpdatePro", "[doCheck] ex = " + ex1.getMessage());
            ex1.printStackTrace();

            AppUtil.trackEventWithParam(context, "RequestUpdateSdkEx", "error", ex1.getClass().getSimpleName() + "|" + ex1.getMessage());
        }
    }

    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

}
