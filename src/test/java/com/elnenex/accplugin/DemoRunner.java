/*
 * Starts the demo app under Robolectric after clearing the SDK's static state, registering a game
 * socket listener, and wiring MtaService's binder to the intent the SDK binds with. launch returns
 * once the AccelerationManager has a socket client, so the game buffer is ready to record. Tests
 * then find the ball by scanning the activity's window manager for the root view, tap its parts,
 * rotate the screen, and read what the SDK wrote to the game.
 */
package com.elnenex.accplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elnenex.accplugin.demo.DemoActivity;
import com.elnenex.accplugin.floatview.FloatPanel;
import com.elnenex.accplugin.process.mta.MtaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

/**
 * Does Android's part for the SDK's demo app: launches DemoActivity from the manifest's
 * DemoApplication, hands MtaService's binder to the SDK's bind (Robolectric doesn't bind on its
 * own), and taps.
 */
public final class DemoRunner {
    public final ActivityController<DemoActivity> controller;
    public final ByteArrayOutputStream game;

    private DemoRunner(ActivityController<DemoActivity> controller, ByteArrayOutputStream game) {
        this.controller = controller;
        this.game = game;
    }

    public static DemoRunner launch() throws Exception {
        // The SDK's parts are process-wide singletons that refuse a second init; each launch is a
        // fresh process for them.
        for (Class<?> c : new Class<?>[] {ResourceHolder.class, AccelerationManager.class,
                com.elnenex.accplugin.notice.PluginModel.class, com.elnenex.accplugin.notice.ImageLoader.class,
                com.elnenex.accplugin.mta.MtaManager.class, com.elnenex.accplugin.process.mta.MtaManager.class,
                com.elnenex.accplugin.update.AccUpdater.class}) {
            // With each singleton cleared, the next getInstance builds a new one.
            PluginHost.setStatic(c, "instance", null);
        }
        // Static ball and panel values are set to fixed figures, so each launch starts from the
        // same numbers.
        PluginHost.setStatic(com.elnenex.accplugin.floatview.FloatBallView.class, "state", 0);
        PluginHost.setStatic(FloatPanel.class, "intervalStep", 50);
        PluginHost.setStatic(FloatPanel.class, "longPressIncrement", 0.5d);
        PluginHost.setStatic(FloatPanel.class, "lastRate", 0d);
        Application app = RuntimeEnvironment.getApplication();
        // The name is the package name's hash code in decimal; GameSocket refuses any other name,
        // and listen also drops every earlier game.
        ByteArrayOutputStream game = GameSocket.listen("" + app.getPackageName().hashCode());
        MtaService service = Robolectric.buildService(MtaService.class).create().get();
        Intent bind = new Intent("com.elnenex.accplugin.MTA_SERVICE").setPackage(app.getPackageName());
        // Robolectric returns this binder when the app binds with a matching intent, so the SDK
        // reaches the MtaService built here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MtaService.class), service.onBind(bind));
        // setup drives the activity through create, start and resume until it is visible.
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        // Waits until the SDK's connection has made its socket client, so writes from the first
        // tap reach game.
        PluginHost.waitFor(() -> PluginHost.field(AccelerationManager.getInstance(app), "socketClient") != null);
        return new DemoRunner(controller, game);
    }

    public DemoActivity activity() {
        return controller.get();
    }

    /** The app's ball on the current activity. */
    public com.elnenex.accplugin.floatview.FloatBallView ball() {
        com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView root = window(
                com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView.class);
        // The root's first child is the content that FloatBallView adds in its constructor.
        return root == null ? null : (com.elnenex.accplugin.floatview.FloatBallView) root.getChildAt(0);
    }

    /** The logo (0) or the state part (2) of the ball. */
    public void tap(int part) {
        ((ViewGroup) ball().getChildAt(1)).getChildAt(part).performClick();
        // Runs the posted work, so the click's effects are in place when tap returns.
        PluginHost.idle();
    }

    public <T> T window(Class<T> type) {
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(activity().getWindowManager());
        // Returns the first match in the order the shadow lists the views, or null when none is
        // attached.
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Turns the screen: the activity is made again, as Android does. */
    public void rotate() {
        RuntimeEnvironment.setQualifiers("+land");
        // Hands the new landscape configuration to the activity through its controller.
        controller.configurationChange();
        PluginHost.idle();
    }

    public String sent() {
        // Newlines become spaces and the ends are trimmed, so several writes compare as one line.
        return game.toString().replace('\n', ' ').trim();
    }
}
