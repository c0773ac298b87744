/*
 * Static helpers used across the SDK: unit conversion, app facts, number and size formatting, file
 * hashing, and the HTTP calls to the server. getDeviceInfo gathers the device and app fields and
 * buildHead turns them into the JSON head. request and fetchBytes share one path that sets the
 * timeouts, rejects any status but 200, reads the whole body and disconnects. getDeviceInfo also
 * fills the static versionName, so that field holds a value only after it has run.
 */
package com.elnenex.accplugin.util;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

import com.elnenex.accplugin.analytics.AppInfoUtils;
import com.elnenex.accplugin.analytics.Config;
import com.elnenex.accplugin.analytics.DeviceIdUtils;
import com.elnenex.accplugin.analytics.FileDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's helpers: sizes, app facts, and the requests it sends to its server.
 */
public final class ApiClient {
    /** The app's version name, known once getDeviceInfo has run. */
    public static String versionName = "";

    public static float dpToPx(Context context, float dp) {
        // Scales by the display density: 8dp at density 2 gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getAppName(Context context) {
        return AppInfoUtils.loadAppLabel(context);
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Treats null the same as an empty collection.
        return collection == null || collection.isEmpty();
    }

    /** Rounded half up to one decimal. */
    public static double round(double value) {
        // 1.25 becomes 12.5, rounds to 13, and gives 1.3. Math.round rounds ties upward, so -1.25
        // gives -12 and then -1.2.
        return Math.round(value * 10) / 10.0;
    }

    /** Whole days from the given time to now. */
    public static long daysSince(long millis) {
        // Integer division truncates, so 47 hours ago gives 1, and a time in the future gives zero
        // or a negative count.
        return (System.currentTimeMillis() - millis) / (24L * 3600L * 1000L);
    }

    /** A notice's size in bytes as the tips show it, e.g. 1536 gives "1.5K". */
    public static String formatSize(long size) {
        // Zero and negative sizes give an empty string.
        if (size <= 0) {
            return "";
        }
        String[] units = {"B", "K", "M", "G"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below it or the unit is G. 1536 becomes 1.5 with K,
        // and sizes past G stay in G.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes print with no decimals and larger units with one; Locale.US keeps the decimal mark
        // a dot.
        return String.format(Locale.US, unit == 0 ? "%.0f%s" : "%.1f%s", value, units[unit]);
    }

    /** Lower-case hex MD5 of the file's content, or "" when it can't be read. */
    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking gives each byte a value from 0 to 255, so every byte yields exactly two
                // hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = DeviceIdUtils.getDeviceId(context);
        info.packageName = context.getPackageName();
        info.versionName = AppInfoUtils.loadVersionName(context);
        info.appName = AppInfoUtils.loadAppLabel(context);
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        // Overwrites the static field with the version name just read.
        versionName = info.versionName;
        return info;
    }

    public static JSONObject buildHead(DeviceInfo info) throws JSONException {
        JSONObject head = new JSONObject();
        head.put("deviceId", info.deviceId);
        head.put("pkg", info.packageName);
        head.put("versionName", info.versionName);
        head.put("appName", info.appName);
        head.put("model", info.model);
        head.put("os", info.osVersion);
        // sdkVersion comes from Config, not from the device.
        head.put("sdkVersion", Config.sdkVersion);
        return head;
    }

    public static byte[] fetchBytes(String url) throws IOException {
        return read(open(url, "GET"));
    }

    /** POSTs the (base64) body and returns the answer. */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection conn = open(url, "POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // getBytes uses the platform default charset.
            out.write(body.getBytes());
        }
        return new String(read(conn));
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(FileDownloader.connectTimeout);
        conn.setReadTimeout(FileDownloader.readTimeout);
        conn.setRequestMethod(method);
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        try {
            // Any code but 200 becomes an IOException that carries the code, and the body is then
            // not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
            }
            return bytes.toByteArray();
        } finally {
            // Disconnects even when the status check or the read fails.
            conn.disconnect();
        }
    }
}
