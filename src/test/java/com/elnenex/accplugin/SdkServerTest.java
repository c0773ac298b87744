/*
 * Runs the plugin against a local BackendServer obtained from Backend.serve() before each test and
 * stopped once after the class. It checks data that crosses the network: pulled notices with their
 * icons, the service switch, statistics reports and the plugin update download. Each test launches
 * the demo and waits until the model holds the pulled acc value before acting. The network results
 * arrive asynchronously, so the tests poll for them with waitFor instead of asserting at once.
 */
package com.elnenex.accplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.elnenex.accplugin.analytics.FileDownloader;
import com.elnenex.accplugin.floatview.ActionTipView;
import com.elnenex.accplugin.floatview.FloatPanel;
import com.elnenex.accplugin.floatview.FloatingMenuView;
import com.elnenex.accplugin.notice.PluginModel;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSocket.class)
public class SdkServerTest {
    private BackendServer server;
    private DemoRunner runner;

    @AfterClass
    public static void stopServer() {
        Backend.stop();
    }

    @Before
    public void serve() throws Exception {
        server = Backend.serve();
    }

    private void launchAndPull() throws Exception {
        runner = DemoRunner.launch();
        // Waiting for the acc value ensures the first pull from the backend has finished before
        // the test taps anything.
        PluginHost.waitFor(() -> PluginModel.getInstance().getAccValue() != null);
    }

    @Test
    public void pulledNoticeShowsBesideTheBallWithItsIcon() throws Exception {
        launchAndPull();
        // Each poll advances the main looper by 500 ms so the tip's posted display can run, and
        // stops once the side container holds a tip.
        PluginHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ((ViewGroup) runner.ball().getChildAt(2)).getChildCount() > 0;
        });
        ActionTipView tip = (ActionTipView) ((ViewGroup) ((ViewGroup) runner.ball().getChildAt(2)).getChildAt(0)).getChildAt(0);
        assertEquals("新版本可下载", ((TextView) tip.findViewById(101)).getText().toString());
        assertEquals("1.5M", ((TextView) tip.findViewById(103)).getText().toString());
        // The icon arrives later than the text, so it is polled for separately.
        PluginHost.waitFor(() -> ((ImageView) tip.findViewById(100)).getDrawable() != null);
    }

    @Test
    public void serviceOffOpensTheMenu() throws Exception {
        // A status of 0 in the server data makes the model report enabled, and a tap then opens
        // the menu.
        server.data.put("status", 0);
        launchAndPull();
        PluginHost.waitFor(() -> PluginModel.getInstance().isEnabled());
        runner.tap(0);
        assertNotNull(runner.window(FloatingMenuView.class));
        assertNull(runner.window(FloatPanel.class));
    }

    @Test
    public void statisticsReachTheServerAndComeBackAsTheAdviceLine() throws Exception {
        launchAndPull();
        runner.tap(0);
        FloatPanel panel = runner.window(FloatPanel.class);
        ((ViewGroup) panel.findViewById(102)).getChildAt(2).performClick();
        ((ViewGroup) panel.findViewById(106)).getChildAt(2).performClick();
        PluginHost.idle();
        // Five minutes of looper time trigger the running report and the pause sends the final
        // one, so exactly two arrive. The first has accValue 0.1, a duration of at least 299 and
        // isEnd 0; the second has isEnd 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        runner.tap(2);
        PluginHost.waitFor(() -> server.reports.size() == 2);
        JSONObject running = server.reports.get(0);
        assertEquals("0.1", running.getString("accValue"));
        assertTrue(running.getLong("duration") >= 299);
        assertEquals(0, running.getInt("isEnd"));
        assertEquals(1, server.reports.get(1).getInt("isEnd"));

        PluginModel.getInstance().refreshAll();
        // Refreshing pulls the advice again. Once it is 0.1, the panel shows both the advice and
        // the average as +0.1.
        PluginHost.waitFor(() -> PluginModel.getInstance().getAccValue().getDouble("advice") == 0.1);
        runner.tap(0);
        TextView advice = (TextView) runner.window(FloatPanel.class).findViewById(101);
        assertEquals("推荐+0.1，平均+0.1", advice.getText().toString());
    }

    @Test
    public void updateDownloadsTheSdkAndChecksItsMd5() throws Exception {
        launchAndPull();
        // The update is saved as acc.apk in the app's private plugins directory; the test waits
        // for the file and compares its contents.
        File apk = new File(runner.activity().getDir("plugins", 0), "acc.apk");
        PluginHost.waitFor(apk::exists);
        assertEquals("acc plugin build 7\n", new String(Files.readAllBytes(apk.toPath())));

        File other = new File(apk.getParent(), "other.apk");
        // An MD5 that does not match leaves neither the file nor its .tmp partial behind. The
        // update endpoint still counts exactly one hit.
        FileDownloader.downloadFile("https://api.service.example/files/acc.apk", other.getPath(), "0123456789abcdef0123456789abcdef");
        assertFalse(other.exists());
        assertFalse(new File(other.getPath() + ".tmp").exists());
        assertTrue(server.hits("/api/updatesdk/") == 1);

        // A server that takes the connection and never answers ends the download with a timeout.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            // This thread accepts the connection and holds it for 8 seconds without answering, so
            // the download's read times out first and throws SocketTimeoutException.
            new Thread(() -> {
                try (java.net.Socket held = silent.accept()) {
                    Thread.sleep(8000);
                    silent.close();
                } catch (Exception ignored) {
                }
            }).start();
            String url = "http://localhost:" + silent.getLocalPort() + "/files/acc.apk";
            assertThrows(java.net.SocketTimeoutException.class, () -> FileDownloader.downloadFile(url, other.getPath(), null));
        }
    }
}
