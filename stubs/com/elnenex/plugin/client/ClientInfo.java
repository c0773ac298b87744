/*
 * Stand-in for the host shell's client description. Built from the context: the channel from the
 * "InstallChannel" meta-data, the shell's runtime and version from "x8_sdk_runtime" and
 * "x8_sdk_version" (this stand-in shell's own when absent), and a UUID kept in preferences.
 */
package com.elnenex.plugin.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.elnenex.plugin.utils.PkgUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ClientInfo {
    public String channel = "";
    public String sdk_runtime = "2";
    public String sdk_version_name = "0.3.6.0";
    public String uuid;
    private String pkg;
    private String versionName;
    private int versionCode;

    public static ClientInfo getClientInfo(Context context) {
        ClientInfo info = new ClientInfo();
        info.pkg = context.getPackageName();
        info.versionName = PkgUtil.getAppVersionName(context, info.pkg);
        info.versionCode = PkgUtil.getAppVersionCode(context, info.pkg);
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(info.pkg, PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                info.channel = meta.getString("InstallChannel", info.channel);
                info.sdk_runtime = meta.getString("x8_sdk_runtime", info.sdk_runtime);
                info.sdk_version_name = meta.getString("x8_sdk_version", info.sdk_version_name);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        SharedPreferences sp = context.getSharedPreferences("x8_client", Context.MODE_PRIVATE);
        info.uuid = sp.getString("uuid", null);
        if (info.uuid == null) {
            info.uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", info.uuid).commit();
        }
        return info;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", uuid);
        json.put("channel", channel);
        json.put("sdk_runtime", sdk_runtime);
        json.put("sdk_version_name", sdk_version_name);
        json.put("pkg", pkg);
        json.put("versionName", versionName);
        json.put("versionCode", versionCode);
        json.put("model", Build.MODEL);
        json.put("os", Build.VERSION.RELEASE);
        return json;
    }
}
