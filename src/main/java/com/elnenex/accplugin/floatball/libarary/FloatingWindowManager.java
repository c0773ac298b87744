/*
 * Keeps one FloatBallManager per activity and lets the host show or hide that activity's ball. The
 * first add on an instance also sets up the SDK's shared parts in a fixed order: resources, the
 * plugin model and its refresh, the image loader, tracking, the acceleration connection for this
 * package, and the updater. attach and detach do nothing for an activity that was never added.
 */
package com.elnenex.accplugin.floatball.libarary;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.elnenex.accplugin.AccelerationManager;
import com.elnenex.accplugin.ResourceHolder;
import com.elnenex.accplugin.mta.MtaManager;
import com.elnenex.accplugin.notice.ImageLoader;
import com.elnenex.accplugin.notice.PluginModel;
import com.elnenex.accplugin.update.AccUpdater;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts a float ball on each activity it is given. The first add starts the SDK's parts.
 */
public final class FloatingWindowManager {
    /**
     * Set by the most recent constructor, and null until one has run.
     */
    private static FloatingWindowManager instance;
    /**
     * Weak keys let a destroyed activity and its manager be collected without an explicit remove.
     */
    private final Map<Context, FloatBallManager> managers = new WeakHashMap<>();
    private boolean started;

    public FloatingWindowManager() {
        instance = this;
    }

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    public void add(Context context, Activity activity, Resources resources, AssetManager assets) {
        // started belongs to the instance, so each new FloatingWindowManager runs the set-up again
        // on its first add.
        if (!started) {
            started = true;
            ResourceHolder.getInstance().setResources(resources);
            PluginModel.init(context);
            PluginModel.getInstance().refreshAll();
            ImageLoader.init();
            MtaManager.init(context);
            AccelerationManager.getInstance(context).connect(context.getPackageName());
            AccUpdater.getInstance(context).start();
        }
        FloatBallManager manager = new FloatBallManager(activity);
        // The ball content reports to the AccelerationManager of the given context.
        manager.content.setListener(AccelerationManager.getInstance(context));
        // Keyed by the activity, so getFloatBallManager finds the manager only when it is given
        // that same activity.
        managers.put(activity, manager);
    }

    public void attach(Activity activity) {
        FloatBallManager manager = managers.get(activity);
        if (manager != null) {
            manager.show();
        }
    }

    public void detach(Activity activity) {
        FloatBallManager manager = managers.get(activity);
        if (manager != null) {
            manager.hide();
        }
    }

    public FloatBallManager getFloatBallManager(Context context) {
        return managers.get(context);
    }
}
