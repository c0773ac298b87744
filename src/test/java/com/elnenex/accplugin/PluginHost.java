package com.elnenex.accplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.elnenex.accplugin.server.CloudConfig;
import com.elnenex.accplugin.server.PluginModel;
import com.elnenex.accplugin.server.SdkUpdater;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/**
 * Does the host app's part for the plugin, as the shell does in a game's process: makes the game's
 * activity, constructs and starts the plugin with the app's own context and resources, shows its
 * ball, and sends the command broadcast.
 */
public final class PluginHost {
    public final Activity activity;
    public final AccPlugin plugin;
    public final ByteArrayOutputStream game;

    private PluginHost(Activity activity, AccPlugin plugin, ByteArrayOutputStream game) {
        this.activity = activity;
        this.plugin = plugin;
        this.game = game;
    }

    public static PluginHost start() throws Exception {
        // The plugin's parts are process-wide singletons that refuse a second init; each run of
        // the host is a fresh process for them.
        for (Class<?> c : new Class<?>[] {AccManager.class, AccRewardManager.class, ImageFetcher.class,
                CloudConfig.class, PluginModel.class, SdkUpdater.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        ByteArrayOutputStream game = GameSocket.listen(app.getPackageName() + "." + Process.myPid());
        AccPlugin plugin = new AccPlugin(app, app, app.getResources());
        plugin.onCreate(null);
        plugin.showFloatBall(activity);
        PluginHost host = new PluginHost(activity, plugin, game);
        waitFor(() -> field(AccManager.getInstance(), "socket") != null);
        return host;
    }

    public void command(String cmd, String scale) {
        Intent intent = new Intent("com.x8.api." + activity.getPackageName() + ".action.acc");
        intent.putExtra("cmd", cmd);
        intent.putExtra("scale", scale);
        activity.sendBroadcast(intent);
        idle();
    }

    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
