/*
 * Reads the host app's version name and display label from the PackageManager and caches each in a
 * static field. An empty string means "not loaded", so a failed lookup is logged, leaves the field
 * empty and is retried on the next call. Once a lookup succeeds, later calls return the cached
 * string without querying again.
 */
package com.elnenex.accplugin.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elnenex.accplugin.floatball.libarary.log.Logger;
import com.elnenex.accplugin.util.ApiClient;

public class AppInfoUtils {
    /**
     * Returns the value held by ApiClient, not the versionName field that loadVersionName fills.
     */
    public static String getVersionName() {
        return ApiClient.versionName;
    }
    private static String versionName = "";

    public static String loadVersionName(Context context) {
        if (versionName.equals("")) {
            try {
                PackageManager pm = context.getPackageManager();
                // Flags 0 requests only the basic PackageInfo, which already carries versionName
                // and applicationInfo.
                PackageInfo pkginfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (pkginfo != null) {
                    versionName = pkginfo.versionName;
                }
            } catch (Exception ex) {
                AppInfoUtils.class.getCanonicalName();
                Logger.logMessage("UMSAgent", AppInfoUtils.class, ex.toString());
            }
        }

        return versionName;
    }

    private static String appLabel = "";
    public static String loadAppLabel(Context context) {
        if (appLabel.equals("")) {
            try {
                String pkName = context.getPackageName();
                Logger.logMessage("UMSAgent",AppInfoUtils.class, "pkg name =====" + pkName);
                PackageManager pm = context.getPackageManager();
                PackageInfo pkginfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (pkginfo != null) {
                    // loadLabel returns a CharSequence, so it is converted to a String before
                    // caching.
                    appLabel = pkginfo.applicationInfo.loadLabel(pm).toString();
                }
            } catch (Exception ex) {
                AppInfoUtils.class.getCanonicalName();
                Logger.logMessage("UMSAgent", AppInfoUtils.class, ex.toString());
            }
        }

        return appLabel;
    }

}
