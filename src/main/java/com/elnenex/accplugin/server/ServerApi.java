package com.elnenex.accplugin.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.elnenex.accplugin.AccPlugin;
import com.elnenex.accplugin.helper.AppUtil;
import com.elnenex.plugin.client.ClientInfo;
import com.elnenex.plugin.utils.HttpUtil;
import com.elnenex.plugin.utils.MiscUtil;
import com.elnenex.plugin.utils.PkgUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApi {

    public static class InjectAppRule {
        public int type;
        public String version;
        public String url;
        public String md5;
        public String sha1;
        public String sha256;
    }

    public static class SdkNotice {
        // 公告ID
        public int noticeId;
        // 公告类型
        public int noticeType;
        // 公告标题
        public String title;
        // 公告副标题
        public String subTitle;
        // 公告icon
        public String iconUrl;
        // 带X8的点击跳转地址
        public String x8Url;
        // 无X8的点击跳转地址
        public String noX8Url;
        // 大小
        public long size;
        // 检测频率
        public int frequenceType;
    }

    public JSONObject getAccValue(Context context) {
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            JSONObject req = new JSONObject();
            req.put("head", ClientInfo.getClientInfo(context).toJSON());
            JSONObject body = new JSONObject();
            body.put("acc_version", AccPlugin.getInstance().getPluginVersion());
            body.put("touch_version", AppUtil.getPluginVersionName(context, "touch.apk"));
            req.put("body", body);
            req.put("time", timestamp);
            Log.d("ServerApi", "[getAccValue] req = " + req.toString());
            String postData = new String(Base64.encode(req.toString().getBytes(), Base64.DEFAULT));
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair("X8-API", "2"));
            String sign = MiscUtil.md5(postData + "SIGNATURE_SALT").toLowerCase();
            headers.add(new Pair("X8-Signature", sign));
            String rsp = new String(HttpUtil.doHttpPost("https://api.service.example/api/accvalue/", postData, headers));
            Log.d("ServerApi", "[getAccValue] rsp = " + rsp);
            return new JSONObject(rsp);
        } catch (Throwable t) {
            Log.e("ServerApi", "[getAccValue] ex = " + t.getMessage());
            t.printStackTrace();
            return null;
        }
    }

    public String getCloudConfig(Context context) {
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            JSONObject req = new JSONObject();

            JSONObject head = ClientInfo.getClientInfo(context).toJSON();
            head.put("versionName", AccPlugin.getInstance().getPluginVersion());
            req.put("head", head);

            JSONObject body = new JSONObject();
            body.put("acc_version", AccPlugin.getInstance().getPluginVersion());
            body.put("touch_version", AppUtil.getPluginVersionName(context, "touch.apk"));
            req.put("body", body);
            req.put("time", timestamp);
            Log.d("ServerApi", "[getCloudConfig] req = " + req.toString());
            String postData = new String(Base64.encode(req.toString().getBytes(), Base64.DEFAULT));
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair("X8-API", "2"));
            String sign = MiscUtil.md5(postData + "SIGNATURE_SALT").toLowerCase();
            headers.add(new Pair("X8-Signature", sign));

            String rsp = new String(HttpUtil.doHttpPost("https://api.service.example/api/comconf/", postData, headers));
            Log.d("ServerApi", "[getCloudConfig] rsp = " + rsp);
            return rsp;
        } catch (Throwable ex1) {
            Log.e("ServerApi", "[getCloudConfig] ex = " + ex1.getMessage());
            ex1.printStackTrace();
            return "";
        }
    }

    public String getAdConfig(Context context) {
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            JSONObject req = new JSONObject();

            JSONObject head = ClientInfo.getClientInfo(context).toJSON();
            head.put("versionName", AccPlugin.getInstance().getPluginVersion());
            req.put("head", head);

            JSONObject body = new JSONObject();
            body.put("acc_version", AccPlugin.getInstance().getPluginVersion());
            body.put("touch_version", AppUtil.getPluginVersionName(context, "touch.apk"));
            req.put("body", body);
            req.put("time", timestamp);
            Log.d("ServerApi", "[getAdConfig] req = " + req);
            String postData = new String(Base64.encode(req.toString().getBytes(), Base64.DEFAULT));
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair("X8-API", "2"));
            String sign = MiscUtil.md5(postData + "SIGNATURE_SALT").toLowerCase();
            headers.add(new Pair("X8-Signature", sign));

            String rsp = new String(HttpUtil.doHttpPost("https://api.service.example/api/viewsconfig/", postData, headers));
            Log.d("ServerApi", "[getAdConfig] rsp = " + rsp);
            return rsp;
        } catch (Throwable ex1) {
            Log.e("ServerApi", "[getAdConfig] ex = " + ex1.getMessage());
            ex1.printStackTrace();
            return null;
        }
    }

    public List<SdkNotice> getSdkNotices(Context context) {
        List<SdkNotice> noticeList = new ArrayList<>();
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            JSONObject req = new JSONObject();
            req.put("head", ClientInfo.getClientInfo(context).toJSON());
            JSONObject body = new JSONObject();
            body.put("acc_version", AccPlugin.getInstance().getPluginVersion());
            body.put("touch_version", AppUtil.getPluginVersionName(context, "touch.apk"));
            req.put("body", body);
            req.put("time", timestamp);
            Log.d("ServerApi", "[getSdkNotice] req = " + req.toString());
            String postData = new String(Base64.encode(req.toString().getBytes(), Base64.DEFAULT));
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair("X8-API", "2"));
            String sign = MiscUtil.md5(postData + "SIGNATURE_SALT").toLowerCase();
            headers.add(new Pair("X8-Signature", sign));
            String rsp = new String(HttpUtil.doHttpPost("https://api.service.example/api/sdknotices/", postData, headers));
            Log.d("ServerApi", "[getSdkNotice] rsp = " + rsp);
            JSONArray arr = new JSONArray(rsp);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                SdkNotice notice = new SdkNotice();
                notice.noticeId = obj.getInt("id");
                notice.noticeType = obj.getInt("noticeType");
                String title = obj.getString("title");
                notice.title = ("null".equals(title) ? "" : title);
                String subTitle = obj.getString("subTitle");
                notice.subTitle = ("null".equals(subTitle) ? "" : subTitle);
                String iconUrl = obj.getString("iconUrl");
                notice.iconUrl = ("null".equals(iconUrl) ? "" : iconUrl);
                String x8Url = obj.getString("x8Url");
                notice.x8Url = ("null".equals(x8Url) ? "" : x8Url);
                String noX8Url = obj.getString("noX8Url");
                notice.noX8Url = ("null".equals(noX8Url) ? "" : noX8Url);
                String size = obj.getString("size");

                try {
                    notice.size = Long.parseLong("null".equals(size) ? "" : size);
                } catch (Throwable ignore) {
                }
                notice.frequenceType = obj.getInt("frequenceType");
                noticeList.add(notice);
            }
        } catch (Throwable ex1) {
            Log.e("ServerApi", "[getSdkNotice] ex = " + ex1.getMessage());
            ex1.printStackTrace();
        }

        return noticeList;
    }

    public String getShortUrlLocation(Context context, String shortUrl) {
        String result = "";
        try {
            JSONObject data = ClientInfo.getClientInfo(context).toJSON();
            data.put("locale", Locale.getDefault() == null ? "" : Locale.getDefault().toString());
            data.put("versionName", PkgUtil.getAppVersionName(context, "com.elnenex.ds"));
            data.put("versionCode", PkgUtil.getAppVersionCode(context, "com.elnenex.ds"));
            data.put("ext_acc_version", AccPlugin.getInstance().getPluginVersion());
            data.put("ext_touch_version", AppUtil.getPluginVersionName(context, "touch.apk"));

            String header = Base64.encodeToString(data.toString().getBytes(), Base64.NO_WRAP);
            Log.d("ServerApi", "[getShortURLLocation] req=" + data.toString());
            Pair infoHeader = new Pair("X-X8ClientInfo", header);
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(infoHeader);
            result = getRedirectLocation(shortUrl, headers);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return result;
    }

    private static String getRedirectLocation(String shortUrl, List<Pair<String, String>> headers) throws IOException {
        String result = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (new URL(shortUrl)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(false);
            if (headers != null) {
                for (Pair<String, String> header : headers) {
                    conn.setRequestProperty(header.first, header.second);
                }
            }

            conn.connect();
            if (HttpURLConnection.HTTP_MOVED_TEMP == conn.getResponseCode()) {
                result = conn.getHeaderField("Location");
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            if (null != conn) {
                try {
                    conn.disconnect();
                } catch (Throwable ex1) {
                }
            }
        }
        return result;
    }

    public boolean getShutdownStatus(Context context) {
        boolean shutdown = false;
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            JSONObject req = new JSONObject();
            req.put("head", ClientInfo.getClientInfo(context).toJSON());
            JSONObject body = new JSONObject();
            body.put("acc_version", AccPlugin.getInstance().getPluginVersion());
            body.put("touch_version", AppUtil.getPluginVersionName(context, "touch.apk"));
            req.put("body", body);
            req.put("time", timestamp);
            Log.d("ServerApi", "[getShutdownStatus] req = " + req.toString());
            String postData = new String(Base64.encode(req.toString().getBytes(), Base64.DEFAULT));
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair("X8-API", "2"));
            String sign = MiscUtil.md5(postData + "SIGNATURE_SALT").toLowerCase();
            headers.add(new Pair("X8-Signature", sign));
            String rsp = new String(HttpUtil.doHttpPost("https://api.service.example/api/x8status/", postData, headers));
            Log.d("ServerApi", "[getShutdownStatus] rsp = " + rsp);

            JSONObject result = new JSONObject(rsp);
            shutdown = (0 == result.getJSONObject("body").getInt("status"));
        } catch (Throwable t) {
            Log.e("ServerApi", "[getShutdownStatus] ex = " + t.getMessage());
            t.printStackTrace();
        }

        return shutdown;
    }

    public InjectAppRule getInjectAppRule(Context context, String packageName, String appName, String applicationName) {
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            JSONObject req = new JSONObject();
            req.put("head", ClientInfo.getClientInfo(context).toJSON());
            JSONObject body = new JSONObject();
            body.put("packageName", packageName);
            body.put("applicationName", TextUtils.isEmpty(applicationName) ? "" : applicationName);
            body.put("appName", appName);
            body.put("acc_version", AccPlugin.getInstance().getPluginVersion());
            body.put("touch_version", AppUtil.getPluginVersionName(context, "touch.apk"));
            req.put("body", body);
            req.put("time", timestamp);
            Log.d("ServerApi", "[getInjectAppRule] req = " + req);
            String postData = new String(Base64.encode(req.toString().getBytes(), Base64.DEFAULT));
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair("X8-API", "2"));
            String sign = MiscUtil.md5(postData + "SIGNATURE_SALT").toLowerCase();
            headers.add(new Pair("X8-Signature", sign));
            String rsp = new String(HttpUtil.doHttpPost("https://api.service.example/api/runrule/", postData, headers));
            Log.d("ServerApi", "[getInjectAppRule] rsp = " + rsp);

            JSONObject result = new JSONObject(rsp);
            InjectAppRule rule = new InjectAppRule();
            rule.type = result.getInt("type");
            rule.version = result.getString("version");
            rule.url = result.getString("url");
            rule.md5 = result.getString("md5");
            rule.sha1 = result.getString("sha1");
            rule.sha256 = result.getString("sha256");
            return rule;
        } catch (Throwable t) {
            Log.e("ServerApi", "[getInjectAppRule] ex = " + t.getMessage());
            t.printStackTrace();
            return null;
        }
    }

    public void reportAccStat(Context context, String accValue, long duration, boolean finished) {
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            JSONObject req = new JSONObject();
            req.put("head", ClientInfo.getClientInfo(context).toJSON());
            req.put("time", timestamp);
            JSONObject body = new JSONObject();
            body.put("accValue", accValue);
            body.put("duration", duration);
            body.put("isEnd", finished ? 1 : 0);
            body.put("acc_version", AccPlugin.getInstance().getPluginVersion());
            body.put("touch_version", AppUtil.getPluginVersionName(context, "touch.apk"));
            req.put("body", body);
            Log.d("ServerApi", "[reportAccStat] req = " + req);
            String postData = new String(Base64.encode(req.toString().getBytes(), Base64.DEFAULT));
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair("X8-API", "2"));
            String sign = MiscUtil.md5(postData + "SIGNATURE_SALT").toLowerCase();
            headers.add(new Pair("X8-Signature", sign));
            String rsp = new String(HttpUtil.doHttpPost("https://api.service.example/api/accstat/", postData, headers));
            Log.d("ServerApi", "[reportAccStat] rsp = " + rsp);
        } catch (Throwable t) {
            Log.e("ServerApi", "[reportAccStat] ex = " + t.getMessage());
            t.printStackTrace();
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
