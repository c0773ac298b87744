/*
 * Downloads a URL over HttpURLConnection, streaming the body into a ".tmp" sibling of the target
 * path. The temporary file is renamed to the final name only when no MD5 is required or the file's
 * MD5 matches; on a mismatch it is deleted. Non-200 replies are logged and nothing is written.
 */
package com.elnenex.accplugin.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.elnenex.accplugin.util.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader {
    /**
     * Timeouts are in milliseconds and are mutable statics, so a change applies to every later
     * download.
     */
    public static int connectTimeout = 5000;

    public static int readTimeout = 3000;
    private static int fallbackCode = -1;
    private static boolean isDebugMode;
    private static URL lastUrl;


    public static void downloadFile(String srcUrl, String destPathName, String reqMd5) throws IOException {
        //set http connection to be used to download the file
        URL url = new URL(srcUrl);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(connectTimeout);
        c.setReadTimeout(readTimeout);
        // getResponseCode sends the request; connection failures reach the caller as IOException.
        int code = c.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            String contentDisposition = c.getHeaderField("Content-Disposition");
            String contentType = c.getContentType();
            int contentLength = c.getContentLength();
            Log.e("UMSAgent", "Content-Type = " + contentType);
            Log.e("UMSAgent", "Content-Disposition = " + contentDisposition);
            Log.e("UMSAgent", "Content-Length = " + contentLength);

            //get the inputstream from http connection
            InputStream in = c.getInputStream();
            //设置一个临时的存放文件的位置
            String destPathNameTmp = destPathName + ".tmp";
            FileOutputStream fos = new FileOutputStream(destPathNameTmp);

            try {
                byte[] buffer = new byte[4096];
                int len1 = 0;
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                while ((len1 = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                // Runs even if the copy throws, so the streams are closed and the connection
                // released on every path.
                fos.close();
                in.close();
                c.disconnect();
            }

            File tmpFile = new File(destPathNameTmp);
            // The comparison ignores case, so uppercase and lowercase hex digests both match.
            if (TextUtils.isEmpty(reqMd5) || reqMd5.equalsIgnoreCase(ApiClient.fileMd5(tmpFile))) {
                tmpFile.renameTo(new File(destPathName));
                Log.e("UMSAgent", "File downloaded");
            } else
                tmpFile.delete();
        } else
            Log.e("UMSAgent", "No file to download. Server replied HTTP code: " + code);
    }
}
