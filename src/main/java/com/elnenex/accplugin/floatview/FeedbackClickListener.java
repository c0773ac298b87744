/*
 * Acts as the click handler of the panel's feedback link. It builds an explicit intent to another
 * package's activity from the panel's context. Any throw along the way, from the package lookup or
 * from the start, ends in a short toast instead of a crash.
 */
package com.elnenex.accplugin.floatview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.elnenex.accplugin.R;
import com.elnenex.accplugin.ResourceHolder;

/**
 * Opens the feedback screen of the com.elnenex app and passes this app's PackageInfo.
 */
final class FeedbackClickListener implements View.OnClickListener {

    final FloatPanel panel;

    FeedbackClickListener(FloatPanel owner) {
        this.panel = owner;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The component is fixed by package and class name, so the intent resolves only if
            // that exact activity is installed.
            ComponentName componentName = new ComponentName("com.elnenex", "com.elnenex.ui.FeedbackActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            PackageManager packageManager = panel.getContext().getPackageManager();
            String packageName = panel.getContext().getPackageName();
            // Flag 0 requests the basic package info with no optional sections.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            intent.putExtra("app_info", packageInfo);
            panel.getContext().startActivity(intent);
        } catch (Throwable th) {
            Toast.makeText(panel.getContext(), ResourceHolder.getInstance().getString(R.string.x8_not_installed), Toast.LENGTH_SHORT).show();
        }
    }
}
