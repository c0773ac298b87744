/*
 * Runs the plug-in end to end against a local HTTPS backend and prints each result. It starts the
 * backend and a host, then waits for the plug-in's start-up work: the model's acc value data and
 * the logged SDK update result. It then drives the plug-in by host commands and by clicks in its
 * panel, and after each step prints what the game received and what the ball shows. The backend is
 * started first and stopped last, so it can answer every request the plug-in makes during the run.
 */
package com.elnenex.accplugin.example;

import android.app.Application;
import android.view.ViewGroup;

import com.elnenex.accplugin.AccManager;
import com.elnenex.accplugin.GameSocket;
import com.elnenex.accplugin.PluginHost;
import com.elnenex.accplugin.helper.AppUtil;
import com.elnenex.accplugin.ui.AccFloatBall;
import com.elnenex.accplugin.ui.SpeedPanel;
import com.elnenex.plugin.plugin.PluginInfo;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The plugin's start: a host that loads it into a game's activity, shows its ball, opens its panel
 * and sends it commands; the host plays a runtime-1 shell. Run with: mvn -B test -Dtest=PluginExample
 * It prints what the plugin does and saves the screen to target/plugin-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = GameSocket.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginExample {
    @Test
    public void runThePluginInAHost() throws Exception {
        BackendServer server = BackendServer.start();
        // This host plays a runtime-1 shell: the plug-in keeps its downloads in the app's own folder.
        PluginHost.setMeta("x8_sdk_runtime", "1");
        PluginHost host = PluginHost.start();
        // Blocks until the model's data is set, so the steps below do not race the plug-in's
        // start-up.
        PluginHost.waitFor(() -> com.elnenex.accplugin.server.PluginModel.getInstance().getAccValueData() != null);
        PluginInfo info = host.plugin.getInfo();
        System.out.println("plugin " + info.id_name + ": " + info.display_name);
        // Matches the logged result whether or not the download succeeded. The check on the next
        // line then tells the two cases apart by the "true|" that follows the file name.
        PluginHost.waitFor(() -> PluginHost.logged("MtaLog", "UpdateSdkResult|touch.apk|"));
        System.out.println("sdk update: " + AppUtil.getPluginPath(host.activity, "touch.apk") + " downloaded, md5 matched "
                + PluginHost.logged("MtaLog", "UpdateSdkResult|touch.apk|true|"));

        host.command("start_acc", "1.5");
        // After a single command the game's record is printed as it is. After two commands it
        // holds one line for each, so the lines are joined with spaces below.
        System.out.println("start_acc 1.5 -> game received " + host.game.toString().trim()
                + ", running " + AccManager.getInstance().isAccActive());
        host.command("pause_acc", null);
        host.command("resume_acc", null);
        System.out.println("pause_acc, resume_acc -> game received " + host.game.toString().trim().replace('\n', ' '));

        // Pauses again so that the ball shows its paused text, which is checked after the panel
        // clicks.
        host.command("pause_acc", null);
        AccFloatBall ball = host.window(AccFloatBall.class);
        host.plugin.openPluginPanel(host.activity);
        // Lets the queued main-thread work run, so the panel window is in place before the screen
        // is drawn and its views are looked up.
        PluginHost.idle();
        Screens.save(host.activity, "target/plugin-example.png");
        SpeedPanel panel = host.window(SpeedPanel.class);
        for (int i = 0; i < 5; i++) {
            ((ViewGroup) panel.findViewById(1012)).getChildAt(2).performClick();
        }
        System.out.println("paused, ball says 已暂停 " + PluginHost.hasText(ball, "已暂停") + "; panel +0.5 and confirm");
        ((ViewGroup) panel.findViewById(102)).getChildAt(2).performClick();
        PluginHost.idle();
        System.out.println("-> game received " + host.game.toString().trim().replace('\n', ' ')
                + ", ball says 加速中 " + PluginHost.hasText(ball, "加速中"));
        // The plug-in is destroyed before the server stops, so nothing it still sends meets a
        // closed port.
        host.plugin.onDestroy();
        server.stop();
    }
}
