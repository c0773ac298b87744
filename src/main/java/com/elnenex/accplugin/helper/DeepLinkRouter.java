/*
 * Turns a stored link into an explicit launch of one of four com.elnenex.ds activities, chosen by
 * the link's scheme and authority, or into a generic view intent for the fallback link. The
 * constructor captures both links and a source tag. Each launch call reads them again, puts the
 * tag in the from_source extra of whichever intent it starts, and catches every throwable, so a
 * failed route only prints a stack trace.
 */
package com.elnenex.accplugin.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.elnenex.plugin.utils.PkgUtil;

/**
 * Routes a link into the com.elnenex.ds app's screens, or opens a fallback link when that app is
 * absent or no primary link is set.
 */
public class DeepLinkRouter {
    private String url;
    private String fallbackUrl;
        private String fromSource;

    public DeepLinkRouter(String url, String fallbackUrl, String fromSource) {
        this.url = url;
        this.fallbackUrl = fallbackUrl;
                this.fromSource = fromSource;
    }

    public void launch(Context context) {
        try {
                        // The primary link is used only when com.elnenex.ds is installed and url is
                        // non-empty; otherwise the fallback applies.
                        if (PkgUtil.isPkgInstalled(context, "com.elnenex.ds") && !TextUtils.isEmpty(url)) {
                            String url = this.url;
                Uri uriObject = Uri.parse(url);
                // If the link has no scheme, this is null and the equals call below throws; the
                // catch swallows it, nothing opens, and the fallback is not tried.
                String scheme = uriObject.getScheme();
                String host = uriObject.getAuthority();
                if (scheme.equals("http") || scheme.equals("https")) {
                    ComponentName cn = new ComponentName(
                            "com.elnenex.ds",
                            "com.elnenex.ui.WebViewActivity");
                    Intent intent = new Intent();
                    intent.setComponent(cn);
                    intent.putExtra("url", url);
                    intent.putExtra("from_source", fromSource);
                    context.startActivity(intent);
                } else if (scheme.equals("x8zs") && host.equals("video")) {
                  ComponentName cn = new ComponentName(
                    "com.elnenex.ds",
                    "com.elnenex.ui.TutorialActivity");
                  Intent intent = new Intent();
                  intent.setComponent(cn);
                  intent.putExtra("from_source", fromSource);
                  context.startActivity(intent);
                } else if (scheme.equals("x8zs") && host.equals("detail")) {
                    ComponentName cn = new ComponentName(
                            "com.elnenex.ds",
                            "com.elnenex.ui.AppDetailActivity");
                    Intent intent = new Intent();
                    intent.setComponent(cn);
                    String appId = uriObject.getQueryParameter("app_id");
                    // For app_id=7 the extra is the int 7. A missing or non-numeric value throws
                    // NumberFormatException here, before startActivity.
                    intent.putExtra("app_id", Integer.parseInt(appId));
                    intent.putExtra("from_source", fromSource);
                    context.startActivity(intent);
                } else if (scheme.equals("x8zs") && host.equals("feedback")) {
                    ComponentName cn = new ComponentName(
                            "com.elnenex.ds",
                            "com.elnenex.ui.FeedbackActivity");
                    Intent intent = new Intent();
                    intent.setComponent(cn);
                    String appPackage = uriObject.getQueryParameter("pkg");
                    PackageManager pm = context.getPackageManager();
                    // The package named by pkg must be installed, or NameNotFoundException ends
                    // the launch; the resulting PackageInfo is a Parcelable, so it can travel as
                    // an extra.
                    PackageInfo appInfo = pm.getPackageInfo(appPackage, 0);
                    intent.putExtra("app_info", appInfo);
                    intent.putExtra("from_source", fromSource);
                    context.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(fallbackUrl)) {
                // Host app missing or no primary link: open the fallback link with any handler
                Uri uri = Uri.parse(fallbackUrl);
                // The system picks the handler; if none exists, startActivity throws and the catch
                // below handles it.
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                launchIntent.putExtra("from_source", fromSource);
                context.startActivity(launchIntent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
