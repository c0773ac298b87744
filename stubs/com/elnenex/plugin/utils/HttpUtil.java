/*
 * Stand-in for the host shell's HTTP helpers: real GET, POST with headers, and a download that
 * keeps the file only when its MD5 matches the one given.
 */
package com.elnenex.plugin.utils;

import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public final class HttpUtil {
    public static byte[] doHttpGet(String url) throws IOException {
        return read(open(url, "GET"));
    }

    public static byte[] doHttpPost(String url, String data, List<Pair<String, String>> headers) throws IOException {
        HttpURLConnection conn = open(url, "POST");
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                conn.setRequestProperty(header.first, header.second);
            }
        }
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(data.getBytes());
        }
        return read(conn);
    }

    public static void downloadFile(String url, String path, String md5) throws IOException {
        File tmp = new File(path + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(doHttpGet(url));
        }
        if (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(MiscUtil.md5(tmp))) {
            tmp.renameTo(new File(path));
        } else {
            tmp.delete();
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod(method);
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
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
            conn.disconnect();
        }
    }
}
