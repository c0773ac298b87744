/*
 * Forwards activity lifecycle events to DemoApplication. The floating window is added on create,
 * attached on start and detached on stop; the other events are ignored. All three forwarded events
 * use the same class-name filter.
 */
package com.elnenex.accplugin.demo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class DemoLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final DemoApplication application;

    DemoLifecycleCallbacks(DemoApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String name = activity.getClass().getName();
        // An activity qualifies when its class is outside this plugin's own package prefix or its
        // name contains "demo", and never when it falls under the second excluded prefix. For
        // example, a plugin class named ...demo.DemoActivity qualifies, while other plugin classes
        // do not.
        if((!name.startsWith("com.elnenex") || name.contains("demo")) && !name.startsWith("com.mobvista.msdk")) {
            application.addFloatingWindow(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String name = activity.getClass().getName();
        if((!name.startsWith("com.elnenex") || name.contains("demo")) && !name.startsWith("com.mobvista.msdk")) {
            application.attachFloatingWindow(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        String name = activity.getClass().getName();
        if((!name.startsWith("com.elnenex") || name.contains("demo")) && !name.startsWith("com.mobvista.msdk")) {
            application.detachFloatingWindow(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
