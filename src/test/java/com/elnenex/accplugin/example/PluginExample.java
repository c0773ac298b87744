package com.elnenex.accplugin.example;

import android.app.Application;

import com.elnenex.accplugin.AccManager;
import com.elnenex.accplugin.GameSocket;
import com.elnenex.accplugin.PluginHost;
import com.elnenex.plugin.plugin.PluginInfo;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The plugin's start: a host that loads it into a game's activity, shows its ball, opens its panel
 * and sends it commands. Run with: mvn -B test -Dtest=PluginExample
 * It prints what the plugin does and saves the screen to target/plugin-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = GameSocket.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginExample {
    @Test
    public void runThePluginInAHost() throws Exception {
        BackendServer server = BackendServer.start();
        PluginHost host = PluginHost.start();
        PluginHost.waitFor(() -> com.elnenex.accplugin.server.PluginModel.getInstance().getAccValueData() != null);
        PluginInfo info = host.plugin.getInfo();
        System.out.println("plugin " + info.id_name + ": " + info.display_name);

        host.command("start_acc", "1.5");
        System.out.println("start_acc 1.5 -> game received " + host.game.toString().trim()
                + ", running " + AccManager.getInstance().isAccActive());
        host.command("pause_acc", null);
        host.command("resume_acc", null);
        System.out.println("pause_acc, resume_acc -> game received " + host.game.toString().trim().replace('\n', ' '));

        host.plugin.openPluginPanel(host.activity);
        PluginHost.idle();
        Screens.save(host.activity, "target/plugin-example.png");
        host.plugin.onDestroy();
        server.stop();
    }
}
