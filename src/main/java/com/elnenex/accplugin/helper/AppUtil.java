/*
 * Static helpers for the plugin. They check signatures of a plugin archive and of an installed
 * package by comparing each signer's lowercase hex char string with one fixed string. They copy
 * one native library per file name out of an APK for the running ABI, and resolve the plugin path,
 * class name and version from package metadata and the client runtime. They also start share and
 * install intents, format dates and durations, and record tracking events. The class holds no
 * state; results come from the Context, the package manager, ClientInfo and the AccPlugin,
 * AccManager and PluginModel singletons. Plugin location and lookups depend on isLegacyRuntime, so
 * they change with the runtime ClientInfo reports.
 */
package com.elnenex.accplugin.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.elnenex.accplugin.AccManager;
import com.elnenex.accplugin.AccPlugin;
import com.elnenex.accplugin.R;
import com.elnenex.accplugin.server.PluginModel;
import com.elnenex.plugin.client.ClientInfo;
import com.elnenex.plugin.mta.MtaManager;
import com.elnenex.plugin.utils.IOUtil;
import com.elnenex.plugin.utils.PkgUtil;
import com.elnenex.plugin.utils.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppUtil {
    /**
     * Resolves the archive through getPluginPath and reads its signers with GET_SIGNATURES.
     * Returns true when any signer's lowercase toCharsString equals SIGN_MD5. An unparsable
     * archive, no signers, no match or any Throwable gives false.
     */
    public static boolean checkPluginSignature(Context context, String accFile) {
        try {
            String pluginPath = getPluginPath(context, accFile);

            PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(
                    pluginPath, PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo gives null for a file it cannot parse instead of throwing, and
            // that case is reported as false.
            if (pInfo == null) {
                return false;

            } else {
                Signature[] sigs = pInfo.signatures;
                if (sigs != null && sigs.length != 0) {
                    final String SIGN_MD5 = "3082033b30820223a00302010202046709422c300d06092a864886f70d01010b0500304e310b3009060355040613023531310b3009060355040813023531310b3009060355040713023531310b3009060355040a13023531310b3009060355040b13023531310b3009060355040313023531301e170d3135313132393038313231345a170d3433303431363038313231345a304e310b3009060355040613023531310b3009060355040813023531310b3009060355040713023531310b3009060355040a13023531310b3009060355040b13023531310b300906035504031302353130820122300d06092a864886f70d01010105000382010f003082010a0282010100d1cdf71fa6254da5a2fa99ce20e4863e40db4e1531ca8cff3c5a1029b492b1244ef0196f09cea1d06191264c1d1b7053b9ce913f1d25ecec98df26fb712971b8f0a4253be3089b28314579e5dd6a58a6fec914536188a1c01ff0d0321077783a0eea10051bc1522bf7ff27d2a91d294ebd103f9c7f30228087c0a3b8dc08af0eabf8bcc0659504df603484213ac7cecc84e647c3b028b7d4b8dded55e2d4edc2e922e6696698d265088ca7ad6bf4e6f782777e56238fe67683d44fd0de37fe580e072324ab0382da9ad7881b5cce4ccf7a79b20392d2430e24c1094e1d731ac0a0bcca90b025a36330507e085915f7bd5f887a7ef4fca579beaca3cf8df155570203010001a321301f301d0603551d0e041604145f7725d45df0f5588610ad238f5e2fd483cc563f300d06092a864886f70d01010b05000382010100017bf40f88c99841ba38793da7347df8f1794facaf15d6945672086d9c3dc24d0f478af189c3800c0af2f8faef6106644e0ac6fa23901d2ee85490c7c3ce2757d2032da91661ba832d94ff5ec7df948b79b0e572698ef8e67648751c4f84e3ae443a40be16a384fb27c2c310476772be62313d4991dd75886f7a54a81799488e1f0f2ef8824319deb02f3fef70610ebe733139f3665fac764f826ce98b997ab0bef3f5e1e9b7826f8b950350a2e38780b1e48ca2c622c630e502f9fff3b7425223b0c7a161ec7506ac8efa4f700a3e51c3347ef8da73614eef90126ab18599bf3762de491188cf046ded1ca383c812addef456f78be83d4d0a8fe40ccba0c48b";

                    // One matching signer is enough; the remaining signers are not inspected.
                    for (Signature sig : sigs) {
                        String sigStr = sig.toCharsString().toLowerCase();
                        if (sigStr.equals(SIGN_MD5)) {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same comparison for the installed com.elnenex.ds package. The not-installed exception is caught
     * and gives false.
     */
    public static boolean checkDsSignature(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.elnenex.ds",
                    PackageManager.GET_SIGNATURES);
            if (pInfo == null) {
                return false;

            } else {
                // For an installed package, GET_SIGNATURES fills this array; an empty or null
                // array is treated the same as no match.
                Signature[] sigs = pInfo.signatures;
                if (sigs != null && sigs.length != 0) {
                    final String SIGN_MD5 = "3082033b30820223a00302010202046709422c300d06092a864886f70d01010b0500304e310b3009060355040613023531310b3009060355040813023531310b3009060355040713023531310b3009060355040a13023531310b3009060355040b13023531310b3009060355040313023531301e170d3135313132393038313231345a170d3433303431363038313231345a304e310b3009060355040613023531310b3009060355040813023531310b3009060355040713023531310b3009060355040a13023531310b3009060355040b13023531310b300906035504031302353130820122300d06092a864886f70d01010105000382010f003082010a0282010100d1cdf71fa6254da5a2fa99ce20e4863e40db4e1531ca8cff3c5a1029b492b1244ef0196f09cea1d06191264c1d1b7053b9ce913f1d25ecec98df26fb712971b8f0a4253be3089b28314579e5dd6a58a6fec914536188a1c01ff0d0321077783a0eea10051bc1522bf7ff27d2a91d294ebd103f9c7f30228087c0a3b8dc08af0eabf8bcc0659504df603484213ac7cecc84e647c3b028b7d4b8dded55e2d4edc2e922e6696698d265088ca7ad6bf4e6f782777e56238fe67683d44fd0de37fe580e072324ab0382da9ad7881b5cce4ccf7a79b20392d2430e24c1094e1d731ac0a0bcca90b025a36330507e085915f7bd5f887a7ef4fca579beaca3cf8df155570203010001a321301f301d0603551d0e041604145f7725d45df0f5588610ad238f5e2fd483cc563f300d06092a864886f70d01010b05000382010100017bf40f88c99841ba38793da7347df8f1794facaf15d6945672086d9c3dc24d0f478af189c3800c0af2f8faef6106644e0ac6fa23901d2ee85490c7c3ce2757d2032da91661ba832d94ff5ec7df948b79b0e572698ef8e67648751c4f84e3ae443a40be16a384fb27c2c310476772be62313d4991dd75886f7a54a81799488e1f0f2ef8824319deb02f3fef70610ebe733139f3665fac764f826ce98b997ab0bef3f5e1e9b7826f8b950350a2e38780b1e48ca2c622c630e502f9fff3b7425223b0c7a161ec7506ac8efa4f700a3e51c3347ef8da73614eef90126ab18599bf3762de491188cf046ded1ca383c812addef456f78be83d4d0a8fe40ccba0c48b";

                    for (Signature sig : sigs) {
                        String sigStr = sig.toCharsString().toLowerCase();
                        if (sigStr.equals(SIGN_MD5)) {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制so库到指定文件夹
     */
    public static void copyLibs(String apkPath, String targetDir) {
        // The outer try routes every Throwable, including an IOException from copying, through
        // sneakyThrow. Callers therefore see the original exception even though no throws clause
        // is declared.
        try {
            ZipFile zipFile = null;

            try {
                zipFile = new ZipFile(apkPath);
                Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
                Map<String, ZipEntry> zipEntryMap = new HashMap<>();
                // Maps a bare library file name to every lib/ path that holds it. The TreeSet
                // keeps those paths sorted, so the selection loop below always sees them in the
                // same order.
                Map<String, Set<String>> soMap = new HashMap<>(1);

                // 读取apk的所有文件和文件夹
                while(enumeration.hasMoreElements()) {
                    ZipEntry zipEntry = enumeration.nextElement();
                    String name = zipEntry.getName();

                    // Guard against 'Zip Path Traversal Vulnerability'
                    if (name.contains("../")) {
                        Log.d("CopyLib", "Path traversal attack prevented");
                        continue;
                    }

                    // 读取lib文件夹
                    if (name.startsWith("lib/") && !zipEntry.isDirectory()) {
                        zipEntryMap.put(name, zipEntry);
                        // 记录so库所在的目录
                        String soName = new File(name).getName();
                        Set<String> paths = soMap.get(soName);

                        if (paths == null) {
                            paths = new TreeSet<>();
                            soMap.put(soName, paths);
                        }

                        paths.add(name);
                    }
                }

                boolean is64Bit = is64BitRuntime();
                // Build.CPU_ABI is the primary ABI; when it starts with arm, x86 paths are never
                // chosen.
                boolean isArm = Build.CPU_ABI.startsWith("arm");

                Iterator<String> it = soMap.keySet().iterator();

                while(true) {
                    String soName;
                    Set<String> paths;
                    String soPath;
                    InputStream inputStream;
                    FileOutputStream outputStream;

                    do {
                        // This is the method's normal exit: it returns once every library name has
                        // been tried.
                        if (!it.hasNext()) {
                            return;
                        }

                        soName = it.next();
                        Log.d("CopyLib", "try so =" + soName);
                        paths = soMap.get(soName);
                        soPath = null;

                        // A path of the preferred ARM ABI ends the search. Otherwise every path
                        // that is not the opposite ARM ABI, nor x86 on an ARM device, overwrites
                        // soPath, so the last one in sorted order wins. If no such path exists,
                        // soPath stays null and the name is skipped.
                        for(String s : paths) {
                            if (isArm && s.contains("x86")) {
                                continue;
                            }
                            // Example: sorted paths are lib/arm64-v8a/libx.so,
                            // lib/armeabi-v7a/libx.so, lib/armeabi/libx.so. A 64-bit runtime takes
                            // the first and breaks. A 32-bit runtime passes over the first, takes
                            // the second and breaks. So lib/armeabi/libx.so is used only when no
                            // preferred ABI path exists.
                            if (is64Bit) {
                                // 64位优先arm64-v8a
                                if (s.contains("arm64-v8a")) {
                                    soPath = s;
                                    break;
                                } else if (!s.contains("armeabi-v7a")) {
                                    soPath = s;
                                }
                            } else {
                                // 32位优先armeabi-v7a
                                if (s.contains("armeabi-v7a")) {
                                    soPath = s;
                                    break;
                                } else if (!s.contains("arm64-v8a")) {
                                    soPath = s;
                                }
                            }
                        }

                        Log.d("CopyLib", "soPath =" + soPath);
                    } while(soPath == null);

                    // The target is named by the library alone, so the ABI folder is dropped and
                    // each name yields at most one file in targetDir.
                    File libFile = new File(targetDir, soName);

                    if (libFile.exists() && libFile.exists()) {
                        libFile.delete();
                    }
                    // Creates targetDir when needed, before the output stream opens the file.
                    libFile.getParentFile().mkdirs();

                    inputStream = null;
                    outputStream = null;

                    try {
                        inputStream = zipFile.getInputStream(zipEntryMap.get(soPath));
                        outputStream = new FileOutputStream(libFile);
                        byte[] buffer = new byte[8192];

                        int len;
                        while((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }

                        outputStream.flush();
                        // sync asks the system to push the written bytes to storage before success
                        // is logged.
                        outputStream.getFD().sync();
                        Log.d("CopyLib", String.format("copy so(%s) for %s to %s ok!", soName, soPath, libFile.getPath()));
                    } catch (IOException e) {
                        // A partial file is removed before the exception is rethrown. The first
                        // failing library stops the whole copy, and libraries already copied stay
                        // in place.
                        if (libFile.exists()) {
                            libFile.delete();
                        }
                        throw e;
                    } finally {
                        // Both streams are closed whether the copy succeeded or failed.
                        IOUtil.close(inputStream);
                        IOUtil.close(outputStream);
                    }
                }
            } finally {
                try {
                    // Errors from closing the archive are swallowed, so they do not replace an
                    // exception already leaving the try block.
                    zipFile.close();
                } catch (Exception e) {

                }
            }
        } catch (Throwable t) {
            // 不声明受检异常，原样抛出
            throw sneakyThrow(t);
        }
    }

    /**
     * Pads with leading zeros to at least width characters. For example, (5, 2) gives "05" and
     * (-5, 3) gives "-05". A longer value is not cut: (123, 2) gives "123".
     */
    public static String formatZeroPadded(int value, int width) {
        return String.format("%0" + width + "d", value);
    }

    /**
     * Reads the x8zs_class_name meta-data of the host package and makes it fully qualified.
     * "a.b.C" is kept, ".C" becomes the package name plus ".C", and "C" becomes the package name
     * plus ".C". Returns "" when there is no meta-data bundle or no such key.
     */
    public static String getPluginClassName(Context context) {
        String acc_class_name = "";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            if (bundle != null && bundle.containsKey("x8zs_class_name")) {
                acc_class_name = bundle.getString("x8zs_class_name");
            } else {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String packageName = context.getPackageName();

        if (acc_class_name.contains(".")) {
            if (acc_class_name.startsWith(".")) {
                acc_class_name = packageName + acc_class_name;
            }
        } else if (!acc_class_name.startsWith(".")) {
            acc_class_name = packageName + "." + acc_class_name;
        }

        return acc_class_name;
    }

    /**
     * Legacy runtimes keep plugins in the app-private plugins directory, which getDir creates when
     * absent, under the name "1." plus accFile. Other runtimes use a fixed absolute folder. No
     * check is made that the file exists.
     */
    public static String getPluginPath(Context context, String accFile) {
        if (isLegacyRuntime(context)) {
            File shareFolder = context.getDir("plugins", Context.MODE_PRIVATE);
            File file = new File(shareFolder, "1." + accFile);
            return file.getAbsolutePath();
        } else {
            return "/x8/plugins/" + accFile;
        }
    }

    /**
     * Reads the version name from the archive without installing it. An unparsable archive returns
     * "0.0" and a thrown lookup returns "0.1", so the two failure cases give different values.
     */
    public static String getPluginVersionName(Context context, String accFile) {
        try {
            String pluginPath = getPluginPath(context, accFile);
            PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(
                    pluginPath, 0);
            return pInfo != null ? pInfo.versionName : "0.0";
        } catch (Throwable e) {
            return "0.1";
        }
    }

    /**
     * Builds share text from the host app label, the sign and value of AccManager's scale, and the
     * days since PluginModel's install time. These fill R.string.text_share from the plugin's own
     * resources.
     */
    public static String buildShareText(Context app) {
        Resources res_plugin = AccPlugin.getInstance().getResource();
        String str_status = "";
        PackageManager pm = app.getPackageManager();
        String name = "";

        try {
            PackageInfo packageInfo = pm.getPackageInfo(app.getPackageName(), 0);
            // If the host package lookup fails, the label stays empty in the text.
            name = packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {

        }

        double speed_day = AccManager.getInstance().getScale();
        long install_time = PluginModel.getInstance().getInstallTime();
        // A result of zero or less, as on the install day itself, is shown as 1.
        int day = TimeUtil.getDaysTillNow(install_time);
        if (day <= 0) {
            day = 1;
        }

        int resid_trend;
        if (speed_day > 0) {
            resid_trend = R.string.text_forward;
        } else if (speed_day < 0) {
            resid_trend = R.string.text_backward;
        } else {
            resid_trend = R.string.text_keep_same;
        }

        String share_speed = res_plugin.getString(resid_trend);

        String str_speed = "";
        String str_trend = "";

        // Example: scale 1.5 gives "+1.50" and -0.25 gives "-0.25" inside text_share_speed. A
        // scale of exactly 0 leaves the trend part empty. Formatting uses the default locale, so
        // the decimal separator may be a comma.
        if (speed_day > 0) {
            str_speed = "+" + String.format("%.2f", speed_day);
            str_trend = res_plugin.getString(R.string.text_share_speed, str_speed);
        } else if (speed_day < 0) {
            str_speed = String.format("%.2f", speed_day);
            str_trend = res_plugin.getString(R.string.text_share_speed, str_speed);
        }

        return res_plugin.getString(R.string.text_share, name, share_speed, str_trend,
                Integer.toString(day));
    }

    /**
     * 获取渠道号
     * @return 获取渠道号
     */
    public static String getInstallChannel(Context ctx, String pkgName) {
        // Returns "" when the package or the InstallChannel key is missing. Bundle.getString
        // yields null when the value was stored as a non-string type, such as a number.
        String channel = "";

        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            if (bundle != null && bundle.containsKey("InstallChannel")) {
                channel = bundle.getString("InstallChannel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * API levels below 21 report 32-bit, and from 23 Process.is64Bit answers. On 21 and 22 the
     * hidden VMRuntime.is64Bit is called by reflection, and any failure or non-Boolean result
     * there gives false.
     */
    public static final boolean is64BitRuntime() {
        boolean is64Bit = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        boolean is64Bit_aboveMarshmallow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            is64Bit_aboveMarshmallow = android.os.Process.is64Bit();
            return is64Bit_aboveMarshmallow;
        }

        Class<?> vmRuntimeClass = null;

        try {
            vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            Object currentRuntime = vmRuntimeClass.getMethod("getRuntime").invoke(null);
            Object is64 = vmRuntimeClass.getMethod("is64Bit").invoke(currentRuntime);

            if ((is64 instanceof Boolean)) {
                is64Bit = (Boolean) is64;
            }

        } catch (Throwable t) {
        }

        return is64Bit;
    }

    /**
     * Matches any Chinese variant, since zh_CN and zh_TW both have the language code "zh".
     */
    public static boolean isChineseLocale() {
        boolean isChinese = false;

        try {
            isChinese = Locale.getDefault().getLanguage().contains("zh");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return isChinese;
    }

    public static boolean isSameDayMillis(long m1, long m2) {
        // A first argument of 0 is treated as unset and never counts as the same day, even when m2
        // is also 0.
        if (m1 == 0) {
            return false;
        }

        Date d1 = new Date(m1);
        Date d2 = new Date(m2);
        return AppUtil.isSameDay(d1, d2);
    }

    /**
     * Compares year, month and day of month in the default time zone. Two times a minute apart on
     * either side of local midnight are different days. A null date gives false.
     */
    public static boolean isSameDay(Date d1, Date d2) {
        boolean same = false;

        if (d1 != null && d2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(d1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(d2);
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                    && cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE)) {
                same = true;
            } else {
                same = false;
            }
        }

        return same;
    }

    /**
     * Requires the fixed package at versionCode 10365 or higher. With checkSignature false that is
     * the whole test; otherwise a signer must also equal SIGN_MD5. A missing package throws
     * NameNotFoundException, which the catch below turns into false.
     */
    public static boolean isDsInstalledAndValid(Context context, boolean checkSignature) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.elnenex.ds",
                    PackageManager.GET_SIGNATURES);
            boolean ret = pInfo != null
                    && pInfo.versionCode >= 10365;

            if (!ret) {
                return false;
            }

            if (!checkSignature) {
                return ret;
            }

            Signature[] sigs = pInfo.signatures;
            if (sigs != null && sigs.length != 0) {
                final String SIGN_MD5 = "3082033b30820223a00302010202046709422c300d06092a864886f70d01010b0500304e310b3009060355040613023531310b3009060355040813023531310b3009060355040713023531310b3009060355040a13023531310b3009060355040b13023531310b3009060355040313023531301e170d3135313132393038313231345a170d3433303431363038313231345a304e310b3009060355040613023531310b3009060355040813023531310b3009060355040713023531310b3009060355040a13023531310b3009060355040b13023531310b300906035504031302353130820122300d06092a864886f70d01010105000382010f003082010a0282010100d1cdf71fa6254da5a2fa99ce20e4863e40db4e1531ca8cff3c5a1029b492b1244ef0196f09cea1d06191264c1d1b7053b9ce913f1d25ecec98df26fb712971b8f0a4253be3089b28314579e5dd6a58a6fec914536188a1c01ff0d0321077783a0eea10051bc1522bf7ff27d2a91d294ebd103f9c7f30228087c0a3b8dc08af0eabf8bcc0659504df603484213ac7cecc84e647c3b028b7d4b8dded55e2d4edc2e922e6696698d265088ca7ad6bf4e6f782777e56238fe67683d44fd0de37fe580e072324ab0382da9ad7881b5cce4ccf7a79b20392d2430e24c1094e1d731ac0a0bcca90b025a36330507e085915f7bd5f887a7ef4fca579beaca3cf8df155570203010001a321301f301d0603551d0e041604145f7725d45df0f5588610ad238f5e2fd483cc563f300d06092a864886f70d01010b05000382010100017bf40f88c99841ba38793da7347df8f1794facaf15d6945672086d9c3dc24d0f478af189c3800c0af2f8faef6106644e0ac6fa23901d2ee85490c7c3ce2757d2032da91661ba832d94ff5ec7df948b79b0e572698ef8e67648751c4f84e3ae443a40be16a384fb27c2c310476772be62313d4991dd75886f7a54a81799488e1f0f2ef8824319deb02f3fef70610ebe733139f3665fac764f826ce98b997ab0bef3f5e1e9b7826f8b950350a2e38780b1e48ca2c622c630e502f9fff3b7425223b0c7a161ec7506ac8efa4f700a3e51c3347ef8da73614eef90126ab18599bf3762de491188cf046ded1ca383c812addef456f78be83d4d0a8fe40ccba0c48b";

                for (Signature sig : sigs) {
                    String sigStr = sig.toCharsString().toLowerCase();
                    if (sigStr.equals(SIGN_MD5)) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Any sdk_runtime beginning with the character 1, such as "1" or "1.5", counts as legacy.
     * getPluginPath, and through it checkPluginSignature and getPluginVersionName, depend on this
     * result.
     */
    public static boolean isLegacyRuntime(Context context) {
        ClientInfo info = ClientInfo.getClientInfo(context);

        // 用sdk_runtime来决定，是否旧插件
        return info.sdk_runtime.startsWith("1");
    }

    /**
     * 安装apk
     */
    public static boolean installApk(Context act, Uri fileUri, int requestApkInstallResult) {
        // true means only that the install screen was started, not that installation finished.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 安装apk
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // Lets the installer read a content Uri that it does not own.
            int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;

            intent.addFlags(flag);

            // An Activity receives the outcome in onActivityResult under requestApkInstallResult.
            // Any other Context needs FLAG_ACTIVITY_NEW_TASK to start an activity from outside a
            // task.
            if (act instanceof Activity) {
                ((Activity) act).startActivityForResult(intent, requestApkInstallResult);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                act.startActivity(intent);
            }

            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * 分享文字，如果facebook装了就发送到facebook， 并且拷贝到剪切板
     * @return 是否分享
     */
    public static boolean shareToFacebook(Context app, String text) {
        // Restricting the intent to one package makes the send fail with ActivityNotFoundException
        // when that app is absent, which shows a toast and returns false. The clipboard copy and
        // success toast run only after the activity has started.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setPackage("com.facebook.katana");
            app.startActivity(intent);

            // 默认拷贝到剪切板
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);

            Toast.makeText(
                    app,
                    AccPlugin.getInstance().getResource().getString(
                            R.string.toast_facebook),
                    Toast.LENGTH_SHORT).show();
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    app,
                    AccPlugin.getInstance().getResource().getString(
                            R.string.toast_not_install_facebook),
                    Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean shareToQq(Context app, String text) {
        try {
            // Targets one explicit component. A missing app and a missing activity both raise
            // ActivityNotFoundException and show the same fixed message.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            app.startActivity(intent);
            return true;

        } catch (ActivityNotFoundException e) {
            Toast.makeText(app, "对不起，你的手机上没有安装手机QQ", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean shareText(Context app, String text) {
        try {
            // An implicit send with no package, so the system resolves the handler. Any failure,
            // including no handler at all, returns false without a message.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            app.startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean shareToWeChat(Context app, String text) {
        try {
            // Same flow as shareToQq, with a different component and message.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            app.startActivity(intent);

            return true;

        } catch (ActivityNotFoundException e) {
            Toast.makeText(app, "对不起，你的手机上没有安装微信", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Splits the time into days, hours, minutes and seconds but prints only the last three. Whole
     * days and leftover milliseconds are dropped: 90061500 ms is 1 day, 1 h, 1 min and 1.5 s, and
     * gives "01:01:01".
     */
    public static String formatElapsedTime(long elapsedMillis) {
        long rest = elapsedMillis;
        long days = rest / 86400000L;
        // 一天的做为基准
        rest -= days * 86400000L;
        long hour = rest / 3600000L;
        rest -= hour * 3600000L;
        long minute = rest / 60000L;
        rest -= minute * 60000L;
        long second = rest / 1000L;

        return String.format("%s:%s:%s", AppUtil.formatZeroPadded((int) hour, 2),
                AppUtil.formatZeroPadded((int) minute, 2),
                AppUtil.formatZeroPadded((int) second, 2));
    }

    /**
     * 记录统计事件
     */
    public static void trackEvent(Context ctx, String eventId) {
        // Sends only the common fields that trackEventWithParams adds.
        trackEventWithParams(ctx, eventId, null);
    }

    public static void trackEventWithParam(Context ctx, String eventId, String paramName,
            String paramValue) {
        // A fresh map holds the single pair, so it comes first in the combined all value, ahead of
        // the common keys.
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put(paramName, paramValue);
        trackEventWithParams(ctx, eventId, param);
    }

    /**
     * 记录统计事件
     * @param param 可以为空
     */
    public static void trackEventWithParams(Context context, String eventId,
            LinkedHashMap<String, String> param) {
        // A null map is replaced by an empty one. A caller-supplied map is modified in place. The
        // common keys below overwrite any caller entry with the same name.
        if (param == null) {
            param = new LinkedHashMap<String, String>();
        }

        String sdkRuntime = ClientInfo.getClientInfo(context).sdk_runtime;
        String sdkVersionName = ClientInfo.getClientInfo(context).sdk_version_name;
        String accVersionName = AccPlugin.getInstance().getPluginVersion();
        String appName = PkgUtil.getHostAppName(context);
        String appPkg = context.getPackageName();
        String appVersionName = PkgUtil.getHostVersionName(context);

        param.put("shell_type", sdkRuntime);
        param.put("shell_version", sdkVersionName);
        param.put("acc_version", accVersionName);
        param.put("appName", appName);
        param.put("appPkg", appPkg);
        param.put("appVersionName", appVersionName);
        param.put("locale", Locale.getDefault().toString());

        // 把所有参数值合并为一个 all 参数
        StringBuilder builder = new StringBuilder();
        // Values are joined in insertion order, each followed by "|". Caller {"k": "v"} gives
        // "v|", then the shell_type value and the rest, ending with the locale and a trailing "|".
        // The all entry is added after the loop, so it does not include itself.
        Iterator<String> iter = param.keySet().iterator();

        String key;
        while (iter.hasNext()) {
            key = iter.next();
            builder.append(param.get(key));
            builder.append("|");
        }

        param.put("all", builder.toString());

        Log.d("MtaLog",
                String.format("%s|%s", eventId, builder.toString()));

        // The tracker receives a HashMap copy, so later changes to param do not reach it, and its
        // key order is not defined.
        MtaManager.getInstance().track(eventId, new HashMap<String, String>(param));
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so a checked
     * Throwable is rethrown unchanged without being declared. The RuntimeException return type
     * only lets callers write throw sneakyThrow(t); the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
