/*
 * Produces a per-install device identifier: a dash-free random UUID kept in an internal file and
 * mirrored to an external file when storage is mounted, so an existing copy is reused. getDeviceId
 * picks the source copy, getOrCreateId reads or creates the internal one, and readFile/writeFile
 * do the byte I/O. Also offers an MD5 hex helper, a permission check and a stored location flag.
 */
package com.elnenex.accplugin.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.elnenex.accplugin.floatball.libarary.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class DeviceIdUtils {

    private static String cachedDeviceId = "";
    private static String cachedFallbackId = "";
    private static ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock();

    /**
     * Checks for permission.
     */
    public static boolean hasPermission(Context c, String permission) {
        // Logs and returns false for a null context or empty permission; otherwise compares the
        // PackageManager result with PERMISSION_GRANTED.
        if (c == null || permission.equals("") || permission.equals(""))
            Logger.logError("Incorrect parameters");
        else
            return c.getPackageManager().checkPermission(permission,
                    c.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        return false;
    }

    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            // Masking with 0xFF treats each byte as unsigned and values below 0x10 get a leading
            // zero, so byte 0x0A becomes "0a" and the 16-byte digest always yields 32 hex
            // characters.
            for (byte aDigest : digest) {
                int result = 0xFF & aDigest;
                if (result < 0x10)
                    hexString.append("0");
                hexString.append(Integer.toHexString(result));
            }

            return hexString.toString();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Checks if location is enabled or not.
     */
    public static boolean getLocationStatus(Context c) {
        PrefsStore prefsStore = new PrefsStore(c);
        // A missing key falls back to Config.testMode.
        return prefsStore.getBoolean("locationStatus",
                Config.testMode);
    }

    /**
     * Synchronized so two concurrent callers cannot each create a different UUID.
     */
    public static synchronized String getDeviceId(Context context) {
        String pkgDirPath = context.getPackageName();
        // Dots are stripped to form the file name, e.g. "a.b.c" becomes "abc".
        pkgDirPath = pkgDirPath.replace(".", "");

        String externalDirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        int sdk = Integer.parseInt(Build.VERSION.SDK);

        File externalDirFile = new File(externalDirPath + File.separator, "."
                + pkgDirPath);
        File internalDirFile = new File(context.getFilesDir(), pkgDirPath);

        File externalFilesDir = context.getExternalFilesDir(null);

        // android 4.4
        if (sdk >= Build.VERSION_CODES.KITKAT && externalFilesDir != null) {
            externalDirPath = externalFilesDir.getAbsolutePath();
            externalDirFile = new File(externalDirPath, pkgDirPath);
        }

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // No external copy yet: the internal ID is created or read and copied out; a failed
            // external write is ignored, so the ID is still returned.
            if (!externalDirFile.exists()) {
                String deviceId = getOrCreateId(internalDirFile);

                try {
                    writeFile(externalDirFile, deviceId);
                } catch (Exception e) {
                }

                return deviceId;
            } else {
                // The external copy wins and overwrites the internal file, keeping both in sync;
                // an unreadable external file falls back to the internal one.
                String deviceId = readIdSafely(externalDirFile);
                if (deviceId == null) {
                    return getOrCreateId(internalDirFile);
                }

                try {
                    writeFile(internalDirFile, deviceId);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return deviceId;
            }
        } else {
            return getOrCreateId(internalDirFile);
        }
    }

    private static String readIdSafely(File path) {
        try {
            return readFile(path);
        } catch (IOException e) {
            Logger.logException("UMSAgent", e);
        }

        return null;
    }

    private static String getOrCreateId(File path) {
        // Stays empty if reading or writing fails, so callers can receive "" as the ID.
        String deviceId = "";
        try {
            if (!path.exists()) {
                String uuid = UUID.randomUUID().toString().replace("-", "");
                writeFile(path, uuid);
                deviceId = uuid;
            } else {
                deviceId = readFile(path);
            }
        } catch (IOException e) {
            Logger.logException("UMSAgent", e);
        }

        return deviceId;
    }

    private static String readFile(File path) throws IOException {
        RandomAccessFile rf = new RandomAccessFile(path, "r");
        // The buffer is sized to the whole file, and the bytes are decoded with the platform
        // default charset.
        byte[] readByte = new byte[(int) rf.length()];
        rf.readFully(readByte);
        rf.close();
        return new String(readByte);
    }

    private static void writeFile(File path, String deviceId) throws IOException {
        // createNewFile does nothing if the file exists; FileOutputStream then truncates and
        // overwrites it.
        path.createNewFile();
        FileOutputStream stream = new FileOutputStream(path);
        stream.write(deviceId.getBytes());
        stream.close();
    }

}
