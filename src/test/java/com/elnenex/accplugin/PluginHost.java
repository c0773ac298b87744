/*
 * Stands in for the host shell in Robolectric tests. The static setters seed the app's meta-data
 * and cached cloud config, and must run before start(). start() clears the plugin's process-wide
 * singletons, builds an activity and opens a fake game socket through GameSocket, then brings the
 * plugin up; the returned instance drives it with command broadcasts. The reflection helpers read
 * and set private state, while idle() and waitFor() run the main looper, where the plugin posts
 * its work. endEarlierRun() must come before the singletons are cleared, because an earlier test's
 * PluginModel worker thread is still alive.
 */
package com.elnenex.accplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.elnenex.accplugin.server.CloudConfig;
import com.elnenex.accplugin.server.PluginModel;
import com.elnenex.accplugin.server.SdkUpdater;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does the host app's part for the plugin, as the shell does in a game's process: makes the game's
 * activity, constructs and starts the plugin with the app's own context and resources, shows its
 * ball, and sends the command broadcast.
 */
public final class PluginHost {
    public final Activity activity;
    public final AccPlugin plugin;
    /**
     * Gets every value the plugin writes to the game's socket. Tests read it as newline-separated
     * values.
     */
    public final ByteArrayOutputStream game;

    private PluginHost(Activity activity, AccPlugin plugin, ByteArrayOutputStream game) {
        this.activity = activity;
        this.plugin = plugin;
        this.game = game;
    }

    /** Host settings that ClientInfo reads from the app's meta-data, set before the start. */
    public static void setMeta(String key, String value) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo ai = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The bundle is null until the first key is set, so it is created here on first use.
        if (ai.metaData == null) {
            ai.metaData = new android.os.Bundle();
        }
        ai.metaData.putString(key, value);
    }

    /** A cloud config as the server would have sent it today, set before the start. */
    public static void setCloudConfig(String json) {
        // last_update_time is set to now so the cached config counts as fresh. commit() writes
        // synchronously, so the value is stored before the plugin reads it at start.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("cloud_config", 0).edit()
                .putString("config", json).putLong("last_update_time", System.currentTimeMillis()).commit();
    }

    public static PluginHost start() throws Exception {
        // The plugin's parts are process-wide singletons that refuse a second init; each run of
        // the host is a fresh process for them.
        endEarlierRun();
        for (Class<?> c : new Class<?>[] {AccManager.class, AccRewardManager.class, ImageFetcher.class,
                CloudConfig.class, PluginModel.class, SdkUpdater.class}) {
            setStatic(c, "instance", null);
        }
        // These SpeedPanel statics outlive a test in the same class loader, so each run sets them
        // back to a scale of 0, a step of 50 and a long-press scale of 0.5.
        setStatic(com.elnenex.accplugin.ui.SpeedPanel.class, "lastSpeedScale", 0d);
        setStatic(com.elnenex.accplugin.ui.SpeedPanel.class, "speedStep", 50);
        setStatic(com.elnenex.accplugin.ui.SpeedPanel.class, "longPressScale", 0.5d);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        // The socket name is the package name plus the pid. It is listened on before the plugin is
        // built, so the plugin's connect attempt finds it.
        ByteArrayOutputStream game = GameSocket.listen(app.getPackageName() + "." + Process.myPid());
        AccPlugin plugin = new AccPlugin(app, app, app.getResources());
        plugin.onCreate(null);
        plugin.showFloatBall(activity);
        PluginHost host = new PluginHost(activity, plugin, game);
        // The connection is made off the main thread. Waiting for AccManager's socket field means
        // a test that checks what was sent right after its first command sees that write.
        waitFor(() -> field(AccManager.getInstance(), "socket") != null);
        return host;
    }

    public void command(String cmd, String scale) {
        // The action carries the host's package name. The scale goes in as a string, and commands
        // without one, such as pause_acc, pass null.
        Intent intent = new Intent("com.x8.api." + activity.getPackageName() + ".action.acc");
        intent.putExtra("cmd", cmd);
        intent.putExtra("scale", scale);
        activity.sendBroadcast(intent);
        // Runs the main looper so the receiver has handled the broadcast before the caller
        // asserts.
        idle();
    }

    /**
     * The model's worker thread outlives a run: what an earlier run left queued there is dropped,
     * and what it is doing is let finish, with what that posts to the main thread.
     */
    public static void endEarlierRun() throws Exception {
        // Reads the static field instead of calling getInstance(), so no model is created when no
        // earlier run left one.
        Object model = getStatic(PluginModel.class, "instance");
        if (model != null) {
            Handler worker = (Handler) field(model, "workHandler");
            // Drops everything still queued on the worker.
            worker.removeCallbacksAndMessages(null);
            CountDownLatch finished = new CountDownLatch(1);
            // A Handler runs its messages in order, so this marker runs only after the task in
            // progress has finished, and the latch then opens. The wait is bounded at 30 seconds.
            worker.post(finished::countDown);
            finished.await(30, TimeUnit.SECONDS);
            // Runs whatever the finished task posted to the main thread, so it cannot land in the
            // new run.
            idle();
        }
    }

    private static java.lang.reflect.Field declared(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class. setField() and field()
        // pass owner.getClass(), so they cannot reach fields that a superclass declares.
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        declared(owner, name).set(null, value);
    }

    /** The window of that type that the host shows over the activity, or null. */
    public <T> T window(Class<T> type) {
        // Robolectric's window manager shadow lists every view added through it. The first one of
        // the asked type is returned.
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager());
        for (android.view.View view : wm.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    public static Object getStatic(Class<?> owner, String name) throws Exception {
        return declared(owner, name).get(null);
    }

    public static void setField(Object owner, String name, Object value) throws Exception {
        declared(owner.getClass(), name).set(owner, value);
    }

    public static Object invoke(Object owner, String name) throws Exception {
        // Finds only methods with no parameters.
        java.lang.reflect.Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(owner);
    }

    public static Object field(Object owner, String name) throws Exception {
        return declared(owner.getClass(), name).get(owner);
    }

    public static boolean logged(String tag, String text) {
        // Matches a substring of any message logged under the tag since the last
        // ShadowLog.clear().
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasText(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // Collects every view under root whose text contains the given text.
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    public static void idle() {
        // Runs every task on the main looper that is due now. Delayed tasks stay queued because
        // the looper's clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Uses a wall-clock deadline of 10000 ms. Each pass runs the main looper and sleeps 20 ms
        // so background threads can progress. The final idle() runs whatever they posted once the
        // condition turned true.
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
