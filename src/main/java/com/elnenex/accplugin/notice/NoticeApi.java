/*
 * Three blocking backend calls that share one request shape: a JSON payload holding a device head
 * built by ApiClient and the current time in seconds, Base64-encoded and sent through
 * ApiClient.request. fetchNotices parses the reply as an array of notices, fetchStatus reads
 * body.status, and fetchAccValue returns the reply object. Each method catches every error and
 * falls back to an empty list, false or null, so callers on the worker thread never see an
 * exception.
 */
package com.elnenex.accplugin.notice;

import android.content.Context;
import android.util.Base64;

import com.elnenex.accplugin.util.ApiClient;
import com.elnenex.accplugin.util.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeApi {

    // 远程获取公告数据，返回解析出的公告列表（失败时可能为空）
    public static List<NoticeItem> fetchNotices(Context context) {
        // The list is created up front, so any failure still returns a non-null list, which may be
        // partial.
        List<NoticeItem> notices = new ArrayList<NoticeItem>();
        try {
            DeviceInfo deviceInfo = ApiClient.getDeviceInfo(context);
            // The time is in seconds, not milliseconds: for example, 5250 ms becomes 5.
            long nowtime = System.currentTimeMillis()/1000;
            JSONObject payload = new JSONObject();
            payload.put("head", ApiClient.buildHead(deviceInfo));
            payload.put("time", nowtime);
            // Base64.DEFAULT wraps lines every 76 characters and appends a newline, and these line
            // breaks are sent as part of the body.
            String str = new String(Base64.encode(payload.toString().getBytes(), Base64.DEFAULT));
            JSONArray output = new JSONArray(ApiClient.request("https://api.service.example/api/sdknotices/", str));
            // A parse error on any element aborts the loop, but notices added before it are still
            // returned.
            for (int i = 0; i < output.length(); i++) {
                JSONObject obj = output.getJSONObject(i);
                NoticeItem notice = new NoticeItem();
                notice.id = obj.getInt("id");
                notice.noticeType = obj.getInt("noticeType");
                String noticeTitle = obj.getString("title");
                // org.json's getString turns a JSON null into the text "null", so that text is
                // mapped to an empty string; a missing key throws instead.
                if ("null".equals(noticeTitle)){
                    noticeTitle = "";
                }
                notice.title = noticeTitle;
                String noticeSubTitle = obj.getString("subTitle");
                if ("null".equals(noticeSubTitle)){
                    noticeSubTitle = "";
                }
                notice.subTitle = noticeSubTitle;
                String noticeIconUrl = obj.getString("iconUrl");
                if ("null".equals(noticeIconUrl)){
                    noticeIconUrl = "";
                }
                notice.iconUrl = noticeIconUrl;
                String noticeX8Url = obj.getString("x8Url");
                if ("null".equals(noticeX8Url)){
                    noticeX8Url = "";
                }
                notice.x8Url = noticeX8Url;
                String noticeNoX8Url = obj.getString("noX8Url");
                if ("null".equals(noticeNoX8Url)){
                    noticeNoX8Url = "";
                }
                notice.noX8Url = noticeNoX8Url;
                String fileSize = obj.getString("size");
                if ("null".equals(fileSize)){
                    fileSize = "";
                }
                // An empty or non-numeric size leaves notice.size unchanged and still keeps the
                // notice.
                try {
                    notice.size = Long.parseLong(fileSize);
                } catch (Throwable ex) {
                }
                notice.frequenceType = obj.getInt("frequenceType");

                notices.add(notice);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return notices;
    }

    // 获取远程状态，status为0时返回true，请求失败返回false
    public static boolean fetchStatus(Context context) {
        try {
            DeviceInfo deviceInfo = ApiClient.getDeviceInfo(context);
            long nowtime = System.currentTimeMillis()/1000;
            JSONObject payload = new JSONObject();
            payload.put("head", ApiClient.buildHead(deviceInfo));
            payload.put("time", nowtime);
            String str = new String(Base64.encode(payload.toString().getBytes(), Base64.DEFAULT));
            JSONObject pluginStatus = new JSONObject(ApiClient.request("https://api.service.example/api/x8status/", str));
            // Status 0 means enabled; any other value, a missing body or a failed request yields
            // false.
            int statusValue = pluginStatus.getJSONObject("body").getInt("status");
            return statusValue == 0;
        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    // 获取远程加速数值配置，请求失败返回null
    public static JSONObject fetchAccValue(Context context) {
        try {
            DeviceInfo deviceInfo = ApiClient.getDeviceInfo(context);
            long nowtime = System.currentTimeMillis()/1000;
            JSONObject payload = new JSONObject();
            payload.put("head", ApiClient.buildHead(deviceInfo));
            payload.put("time", nowtime);
            String str = new String(Base64.encode(payload.toString().getBytes(), Base64.DEFAULT));
            // Only the top-level object is parsed; PluginModel stores it as accValue.
            return new JSONObject(ApiClient.request("https://api.service.example/api/accvalue/", str));
        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

}
