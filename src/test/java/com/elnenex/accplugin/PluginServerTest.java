/*
 * Runs the plugin against an in-process BackendServer, so its network paths go through real HTTP:
 * notice pull, shutdown status, statistics upload, cloud and ad config sync, SDK file download and
 * request signing. The server comes from Backend.serve() before each test and is stopped after the
 * class. Tests change server.data or probeUp before the start to shape replies, then count
 * requests with hits(path) and read uploaded reports. startAndPull() returns only once PluginModel
 * holds acc-value data from the first pull.
 */
package com.elnenex.accplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.elnenex.accplugin.server.CloudConfig;
import com.elnenex.accplugin.server.PluginModel;
import com.elnenex.accplugin.server.ServerApi;
import com.elnenex.accplugin.ui.AccFloatBall;
import com.elnenex.accplugin.ui.HintPopupView;
import com.elnenex.accplugin.ui.SpeedPanel;
import com.elnenex.plugin.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = GameSocket.class)
public class PluginServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private PluginHost host;

    @AfterClass
    public static void stopServer() {
        Backend.stop();
    }

    @Before
    public void serve() throws Exception {
        ShadowLog.clear();
        server = Backend.serve();
    }

    @After
    public void stop() {
        if (host != null && AccPlugin.getInstance() != null) {
            host.plugin.onDestroy();
        }
    }

    private PluginHost startAndPull() throws Exception {
        host = PluginHost.start();
        // The acc-value data comes from a network call on a worker thread, so the test waits on it
        // rather than on start().
        PluginHost.waitFor(() -> PluginModel.getInstance().getAccValueData() != null);
        return host;
    }

    @Test
    public void pulledNoticeReachesTheBallAndItsTipOpensTheNotice() throws Exception {
        startAndPull();
        // At least one request to "/" comes before the pull.
        assertTrue(server.hits("/") >= 1);
        AccFloatBall ball = host.window(AccFloatBall.class);
        PluginHost.waitFor(() -> PluginHost.hasText(ball, "新版本可下载"));
        ViewGroup tips = (ViewGroup) ((ViewGroup) ball.getChildAt(0)).getChildAt(1);
        ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) tips.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The notice icon is filled later than the tip, so the test waits for it before clicking.
        PluginHost.waitFor(() -> icon.getDrawable() != null);
        tips.getChildAt(0).performClick();
        assertEquals("https://www.gametool.example/download",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pullWaitsForTheNetworkAndRetriesEveryFiveSeconds() throws Exception {
        // While the probe on "/" reports down, no notices request is made. After 5 seconds of
        // looper clock the retry runs, and the pull happens exactly once.
        server.probeUp = false;
        host = PluginHost.start();
        PluginHost.waitFor(() -> server.hits("/") >= 1);
        assertEquals(0, server.hits("/api/sdknotices/"));
        server.probeUp = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        PluginHost.waitFor(() -> PluginModel.getInstance().getAccValueData() != null);
        assertEquals(1, server.hits("/api/sdknotices/"));
    }

    @Test
    public void serviceOffMakesTheBallShowThePopup() throws Exception {
        // A status of 0 in the served data makes isShutdown() true, so the logo opens the popup
        // and no panel.
        server.data.put("status", 0);
        startAndPull();
        PluginHost.waitFor(() -> PluginModel.getInstance().isShutdown());
        AccFloatBall ball = host.window(AccFloatBall.class);
        ((ViewGroup) ((ViewGroup) ball.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        PluginHost.idle();
        assertNotNull(host.window(HintPopupView.class));
        assertNull(host.window(SpeedPanel.class));
    }

    @Test
    public void statisticsReachTheServerAndComeBackAsAdvice() throws Exception {
        startAndPull();
        host.command("start_acc", "1.5");
        // Sixty seconds on the clock give a report with accValue "1.5", duration 60 and isEnd 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        host.command("stop_acc", null);
        PluginHost.waitFor(() -> server.reports.size() == 1);
        JSONObject report = server.reports.get(0);
        assertEquals("1.5", report.getString("accValue"));
        assertEquals(60, report.getLong("duration"));
        assertEquals(1, report.getInt("isEnd"));

        // A second pull brings back an advice of 1.5. The panel summary, view 1011, shows it as
        // both the recommended and the average value.
        PluginModel.getInstance().requestSdkData();
        PluginHost.waitFor(() -> PluginModel.getInstance().getAccValueData().getDouble("advice") == 1.5);
        host.plugin.openPluginPanel(host.activity);
        PluginHost.idle();
        TextView summary = (TextView) host.window(SpeedPanel.class).findViewById(1011);
        assertEquals("推荐+1.5，平均+1.5", summary.getText().toString());
    }

    @Test
    public void cloudConfigSyncsOnceADayAndSwitchesRewardsOn() throws Exception {
        startAndPull();
        PluginHost.waitFor(() -> AccRewardManager.getInstance().isAccRewardEnabled());
        assertTrue(AccRewardManager.getInstance().isShareRewardEnabled());
        // The first start already synced today, so this call makes no request and the count stays
        // 1. The sleep gives a stray request time to arrive.
        CloudConfig.getInstance().syncConfig();
        Thread.sleep(300);
        assertEquals(1, server.hits("/api/comconf/"));
    }

    @Test
    public void badOrEmptyAnswersAreIgnored() throws Exception {
        PluginHost.setCloudConfig("{\"ds_enable_acc_reward\":true}");
        // A zero last_update_time forces a sync. The bad reply leaves the cached config and the
        // zero time in place, so the reward stays on. The broken notices give an empty list.
        app.getSharedPreferences("cloud_config", 0).edit().putLong("last_update_time", 0).commit();
        server.data.put("cloudConfig", "not json");
        server.data.put("notices", "[oops");
        startAndPull();
        PluginHost.waitFor(() -> server.hits("/api/comconf/") == 1);
        Thread.sleep(300);
        assertTrue(AccRewardManager.getInstance().isAccRewardEnabled());
        assertEquals(0, app.getSharedPreferences("cloud_config", 0).getLong("last_update_time", -1));
        assertTrue(((java.util.List<?>) PluginHost.field(PluginModel.getInstance(), "notices")).isEmpty());
    }

    @Test
    public void adConfigIsFetchedOnlyAfterItsExpiry() throws Exception {
        SharedPreferences ad = app.getSharedPreferences("ad_config", 0);
        long day = 24 * 3600 * 1000L;
        // The config has an expiry of 3 and a last update 2 days ago, so no fetch is made. At 4
        // days old, syncAdConfigAsync() fetches and stores the served config.
        ad.edit().putString("config", "{\"expiry\":3}").putLong("last_update_time", System.currentTimeMillis() - 2 * day).commit();
        startAndPull();
        Thread.sleep(300);
        assertEquals(0, server.hits("/api/viewsconfig/"));

        ad.edit().putLong("last_update_time", System.currentTimeMillis() - 4 * day).commit();
        PluginModel.getInstance().syncAdConfigAsync();
        PluginHost.waitFor(() -> ad.getString("config", "").contains("start_acc_ad"));
        assertEquals(1, server.hits("/api/viewsconfig/"));
    }

    @Test
    public void sdkUpdaterDownloadsEachFileAndTracksTheResult() throws Exception {
        // On runtime "1", the updater writes touch.apk with a "1." prefix under the plugins dir
        // and logs the result.
        PluginHost.setMeta("x8_sdk_runtime", "1");
        startAndPull();
        File file = new File(app.getDir("plugins", 0), "1.touch.apk");
        PluginHost.waitFor(() -> PluginHost.logged("MtaLog", "UpdateSdkResult|touch.apk|true|"));
        assertEquals("touch plugin build 2\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void requestsMustBeSignedAndRulesAndShortLinksAreServed() throws Exception {
        startAndPull();
        try {
            // A wrong X8-Signature header is answered with HTTP 403, which HttpUtil raises as an
            // IOException.
            HttpUtil.doHttpPost("https://api.service.example/api/comconf/", "e30=",
                    Arrays.asList(new Pair<>("X8-API", "2"), new Pair<>("X8-Signature", "0")));
            throw new AssertionError("a wrong signature was accepted");
        } catch (IOException e) {
            assertEquals("HTTP 403", e.getMessage());
        }
        // ServerApi's own requests are accepted. The rule has version "2" and a 32-character md5,
        // and the short link resolves to its target location.
        ServerApi api = new ServerApi();
        ServerApi.InjectAppRule rule = api.getInjectAppRule(app, app.getPackageName(), "game", null);
        assertEquals("2", rule.version);
        assertEquals(32, rule.md5.length());
        assertEquals("https://www.gametool.example/help",
                api.getShortUrlLocation(app, "https://api.service.example/s/help"));
    }

    @Test
    public void pickNoticeFollowsTheFrequencyRules() throws Exception {
        JSONArray notices = server.data.getJSONArray("notices");
        // A served notice of frequenceType 2 is not picked at all.
        notices.getJSONObject(0).put("frequenceType", 2);
        startAndPull();
        assertNull(PluginHost.invoke(PluginModel.getInstance(), "pickNotice"));
        ServerApi.SdkNotice daily = new ServerApi.SdkNotice();
        daily.noticeId = 9;
        daily.frequenceType = 3;
        // A type-3 notice with an install time three days back is picked once and then not again.
        // Its selection is stored under a key in the x8_misc prefs.
        PluginHost.setField(PluginModel.getInstance(), "installTime", System.currentTimeMillis() - 3 * 86400000L);
        PluginHost.setField(PluginModel.getInstance(), "notices", new ArrayList<>(Arrays.asList(daily)));
        assertEquals(daily, PluginHost.invoke(PluginModel.getInstance(), "pickNotice"));
        assertNull(PluginHost.invoke(PluginModel.getInstance(), "pickNotice"));
        assertFalse(app.getSharedPreferences("x8_misc", 0).getString("sdk_notice_9_select", "").isEmpty());
    }
}
