/*
 * Runs the demo app once from start to stop under Robolectric with native graphics and a local
 * backend, printing each step and saving screenshots through Screens.save. It taps the ball, steps
 * the speed up twice and applies it, then pauses, resumes, rotates and stops the activity. The
 * server is stopped on the last line.
 */
package com.elnenex.accplugin.example;

import android.view.ViewGroup;

import com.elnenex.accplugin.DemoRunner;
import com.elnenex.accplugin.GameSocket;
import com.elnenex.accplugin.PluginHost;
import com.elnenex.accplugin.floatview.FloatPanel;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's start: the manifest's DemoApplication and DemoActivity under Robolectric, with the
 * ball tapped, the speed applied from the panel, paused, resumed, the screen rotated and the app
 * stopped. Run with: mvn -B test -Dtest=DemoExample
 * It prints what the app does and saves the screen to target/demo-example.png (panel open),
 * target/demo-running.png and target/demo-paused.png (the ball running and paused).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSocket.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoExample {
    @Test
    public void runTheDemoApp() throws Exception {
        // The backend is started directly rather than through Backend.serve, and this test stops
        // it itself at the end.
        BackendServer server = BackendServer.start();
        DemoRunner runner = DemoRunner.launch();
        System.out.println("ball on DemoActivity: " + (runner.ball() != null));
        runner.tap(0);
        FloatPanel panel = runner.window(FloatPanel.class);
        System.out.println("logo tapped, panel open: " + (panel != null));
        Screens.save(runner.activity(), "target/demo-example.png");
        ViewGroup bar = (ViewGroup) panel.findViewById(102);
        // Two clicks on the plus child give +0.2, and the third child of container 106 applies it.
        bar.getChildAt(2).performClick();
        bar.getChildAt(2).performClick();
        ((ViewGroup) panel.findViewById(106)).getChildAt(2).performClick();
        // The toast appears only after applying completes, so the test waits for it before
        // printing.
        PluginHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("+0.2 applied -> game received " + runner.sent() + ", toast " + ShadowToast.getTextOfLatestToast());
        Screens.save(runner.activity(), "target/demo-running.png");
        // The first tap on child 2 pauses, the screenshot captures the paused ball, and the second
        // tap resumes.
        runner.tap(2);
        Screens.save(runner.activity(), "target/demo-paused.png");
        runner.tap(2);
        System.out.println("paused and resumed -> game received " + runner.sent());
        runner.rotate();
        System.out.println("rotated, ball still shown: " + (runner.ball() != null));
        // Pausing and stopping the activity removes the ball, so runner.ball() is expected to be
        // null.
        runner.controller.pause().stop();
        System.out.println("stopped, ball removed: " + (runner.ball() == null));
        server.stop();
    }
}
