/*
 * Background update check that posts the same Base64 device-and-time payload used elsewhere to the
 * update endpoint. When the reply carries a non-empty url, it downloads that file to
 * AccUpdater.savePath through FileDownloader, passing the reply's md5 along. Every failure is
 * printed and swallowed, so the thread simply ends.
 */
package com.elnenex.accplugin.update;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.elnenex.accplugin.analytics.FileDownloader;
import com.elnenex.accplugin.util.ApiClient;
import com.elnenex.accplugin.util.DeviceInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateTask implements Runnable {

    final AccUpdater owner;

    UpdateTask(AccUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            DeviceInfo deviceInfo = ApiClient.getDeviceInfo(owner.context);
            long nowtime = System.currentTimeMillis() / 1000;
            JSONObject payload = new JSONObject();
            payload.put("head", ApiClient.buildHead(deviceInfo));
            payload.put("time", nowtime);
            String str = new String(Base64.encode(payload.toString().getBytes(), Base64.DEFAULT));
            JSONObject pluginStatus = new JSONObject(ApiClient.request(AccUpdater.updateUrl, str));
            // A reply without url means no download; a url without md5 makes getString throw,
            // which ends the run.
            if (pluginStatus.has("url")) {
                String downloadURL = pluginStatus.getString("url");
                String downloadMd5 = pluginStatus.getString("md5");
                Log.e("AccUpdater", "downloadURL====" + downloadURL + "======mSaveFileName==" + AccUpdater.savePath);
                if (!TextUtils.isEmpty(downloadURL)) {
                    try {
                        // The download runs synchronously on this thread, and a download
                        // IOException is logged separately from request failures.
                        FileDownloader.downloadFile(downloadURL, AccUpdater.savePath, downloadMd5);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("AccUpdater", "downloadURL====" + e.getMessage());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
