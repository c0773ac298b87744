/*
 * Creates one FloatingWindowManager at startup, keeps the app's Resources and AssetManager, and
 * registers lifecycle callbacks. Those callbacks call the add, attach and detach methods below as
 * activities are created, started and stopped. Each method skips the call while the manager is
 * null.
 */
package com.elnenex.accplugin.demo;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.elnenex.accplugin.floatball.libarary.FloatingWindowManager;

/**
 * 自定义Application
 */
public class DemoApplication extends Application {
    private FloatingWindowManager floatingWindowManager;
    private Resources resources;
    private AssetManager assets;

    @Override
    public void onCreate() {
        super.onCreate();
        /*资源加载*/
        floatingWindowManager = new FloatingWindowManager();
        // Captured once and then passed to every add call.
        resources = getResources();
        assets = getAssets();
        ((Application) getApplicationContext()).registerActivityLifecycleCallbacks(new DemoLifecycleCallbacks(this));
    }

    public final void addFloatingWindow(Activity activity) {
        if(floatingWindowManager!=null) {
            // Both the application context and the activity itself are passed along.
            floatingWindowManager.add(activity.getApplicationContext(), activity, resources, assets);
        }
    }


    public final void attachFloatingWindow(Activity activity) {
        if(floatingWindowManager!=null) {
            floatingWindowManager.attach(activity);
        }
    }


    public final void detachFloatingWindow(Activity activity) {
        if(floatingWindowManager!=null) {
            floatingWindowManager.detach(activity);
        }
    }

}
