/*
 * Stand-in for the host shell's plug-in base class. The shell that loads plug-ins into a game's
 * process is not rebuilt: this does the host's side of the calls a plug-in makes on it, and the two
 * host actions that show the plug-in's ball and open its panel.
 */
package com.elnenex.plugin.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnenex.plugin.utils.DensityUtil;
import com.elnenex.plugin.utils.PkgUtil;

public abstract class BasePlugin {
    protected final Context mShellContext;
    protected final Context mContext;
    protected final Resources mResource;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity currentActivity;
    private BaseFloatBall floatBall;
    private View panel;

    public BasePlugin(Context shellContext, Context context, Resources resource) {
        mShellContext = shellContext;
        mContext = context;
        mResource = resource;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public abstract BaseFloatBall getFloatBall(Activity activity);

    public abstract View getPanelView(Activity activity);

    public Resources getResource() {
        return mResource;
    }

    public Context getAppContext() {
        return mContext.getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The plug-in is built into this package, so its version is the package's. */
    public String getPluginVersion() {
        return PkgUtil.getAppVersionName(mContext, mContext.getPackageName());
    }

    /** Shows the plug-in's ball at the activity's top left. */
    public void showFloatBall(Activity activity) {
        currentActivity = activity;
        floatBall = getFloatBall(activity);
        WindowManager.LayoutParams lp = windowParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        activity.getWindowManager().addView(floatBall, lp);
    }

    /** Opens the plug-in's panel in the middle of the activity. */
    public void openPluginPanel(Activity activity) {
        currentActivity = activity;
        int w = DensityUtil.dip2px(activity, 255f);
        int h = DensityUtil.dip2px(activity, 210f);
        int sw = activity.getWindow().getDecorView().getWidth();
        int sh = activity.getWindow().getDecorView().getHeight();
        int x = (sw - w) / 2;
        int y = (sh - h) / 2;
        panel = getPanelView(activity);
        openView(activity, panel, new Rect(x, y, x + w, y + h));
    }

    /** Closes the plug-in's panel and shows its ball again, refreshed. */
    public void closePluginPanel(Activity activity) {
        if (panel != null) {
            closeView(activity, panel);
            panel = null;
        }
        refreshFloatBall();
    }

    public void refreshFloatBall() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (floatBall != null) {
                    floatBall.refresh();
                }
            }
        });
    }

    public void openView(Activity activity, View view, Rect rect) {
        activity.getWindowManager().addView(view, windowParams(rect.width(), rect.height(), rect.left, rect.top));
    }

    public void closeView(Activity activity, View view) {
        activity.getWindowManager().removeView(view);
    }

    private static WindowManager.LayoutParams windowParams(int w, int h, int x, int y) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(w, h,
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = x;
        lp.y = y;
        return lp;
    }
}
