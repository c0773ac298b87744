/*
 * Runs the plugin end to end in Robolectric without a server. Each test starts a fresh PluginHost
 * and drives it by command broadcasts, clicks on the float ball and speed panel, and direct calls.
 * It then checks the values written to the fake game socket, the windows shown, toasts, logs,
 * broadcasts and started intents. GameSocket is installed as a shadow, so the plugin's socket
 * writes go to an in-memory stream. Meta-data and cloud config are read at start, so a test sets
 * them before PluginHost.start(). Across the tests, scale 1.5 goes with 1150, 1.0 with 1100, 0.1
 * with 1010 and normal speed with 1000.
 */
package com.elnenex.accplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnenex.accplugin.helper.AppUtil;
import com.elnenex.accplugin.helper.DeepLinkRouter;
import com.elnenex.accplugin.server.PluginModel;
import com.elnenex.accplugin.server.ServerApi;
import com.elnenex.accplugin.ui.AccFloatBall;
import com.elnenex.accplugin.ui.HintPopupView;
import com.elnenex.accplugin.ui.SpeedPanel;
import com.elnenex.plugin.client.ClientInfo;
import com.elnenex.plugin.plugin.PluginInfo;
import com.elnenex.shell.accplugin.AcceleratorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = GameSocket.class)
public class PluginJobsTest {
    private PluginHost host;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    @After
    public void stop() {
        // getInstance() is null when the test already destroyed the plugin, as the first test
        // does, so onDestroy() is not run a second time.
        if (host != null && AccPlugin.getInstance() != null) {
            host.plugin.onDestroy();
        }
    }

    private String sent() {
        // Joins the written values with spaces. For example, a start at 1.5 followed by a pause
        // reads "1150 1000", and an empty string means nothing was written.
        return host.game.toString().replace('\n', ' ').trim();
    }

    private SpeedPanel openPanel() {
        host.plugin.openPluginPanel(host.activity);
        // The panel's window is added through the main looper, so it is run before window() looks
        // for it.
        PluginHost.idle();
        return host.window(SpeedPanel.class);
    }

    private static View child(View parent, int id, int index) {
        // In the panel's own layout, group 1012 holds minus, label and plus at children 0, 1 and
        // 2. In group 102, child 0 cancels and child 2 confirms.
        return ((ViewGroup) parent.findViewById(id)).getChildAt(index);
    }

    private static String label(SpeedPanel panel) {
        return ((TextView) child(panel, 1012, 1)).getText().toString();
    }

    private static void longPress(View view) {
        view.performLongClick();
        PluginHost.idle();
    }

    private Intent nextStarted() {
        // getNextStartedActivity() removes the intent it returns, so each call gives the next one,
        // and null when none is left.
        return shadowOf(host.activity).getNextStartedActivity();
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // Broadcasts pile up over a test, so the loop keeps the last match.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private void installDs() {
        // The package has only a name and no signatures. It makes the ds app appear installed, and
        // the signature checks later still fail on it.
        PackageInfo ds = new PackageInfo();
        ds.packageName = "com.elnenex.ds";
        shadowOf(app.getPackageManager()).installPackage(ds);
    }

    private static ServerApi.SdkNotice notice() {
        ServerApi.SdkNotice notice = new ServerApi.SdkNotice();
        notice.title = "新活动";
        notice.subTitle = "点击查看";
        notice.iconUrl = "https://api.service.example/icons/1.png";
        notice.x8Url = "https://www.gametool.example/a";
        notice.noX8Url = "https://www.gametool.example/b";
        return notice;
    }

    @Test
    public void startGivesInfoStartsPartsAndDestroyUnregisters() throws Exception {
        host = PluginHost.start();
        PluginInfo info = host.plugin.getInfo();
        assertEquals("x8acc", info.id_name);
        assertEquals("变速插件", info.display_name);
        assertNotNull(info.icon);
        assertNotNull(info.icon_frame);
        assertNotNull(AccRewardManager.getInstance());
        assertNotNull(com.elnenex.accplugin.server.SdkUpdater.getInstance());
        assertNotNull(com.elnenex.accplugin.server.CloudConfig.getInstance());

        // After onDestroy() a command writes nothing, which shows the command receiver is gone.
        host.plugin.onDestroy();
        host.command("start_acc", "1.5");
        assertEquals("", sent());
    }

    @Test
    public void commandsStartPauseResumeAndStopTheSpeed() throws Exception {
        host = PluginHost.start();
        AccFloatBall ball = host.window(AccFloatBall.class);
        // Null, non-numeric, NaN and zero scales are all rejected: nothing is written and the
        // plugin stays off.
        for (String bad : new String[] {null, "fast", "NaN", "0"}) {
            host.command("start_acc", bad);
        }
        assertEquals("", sent());
        assertFalse(host.plugin.isEnabled());

        host.command("start_acc", "1.5");
        assertEquals("1150", sent());
        assertTrue(host.plugin.isEnabled());
        assertEquals(1150, AccManager.getInstance().getSpeed());
        assertEquals(1.5, AccManager.getInstance().getScale(), 1e-6);
        assertTrue(PluginHost.hasText(ball, "加速中"));

        host.command("pause_acc", null);
        // A pause writes 1000 while getSpeed() keeps 1150, which is what resume writes back.
        assertEquals("1150 1000", sent());
        assertTrue(PluginHost.hasText(ball, "已暂停"));
        assertEquals(1150, AccManager.getInstance().getSpeed());
        host.command("resume_acc", null);
        assertEquals("1150 1000 1150", sent());
        host.command("stop_acc", null);
        assertEquals("1150 1000 1150 1000", sent());

        // The game closes its end and listens again: the next write fails, and the plug-in connects anew.
        java.io.ByteArrayOutputStream again = GameSocket.listen(app.getPackageName() + "." + android.os.Process.myPid());
        host.command("resume_acc", null);
        // The reconnect sets the socket off the main thread, so the test waits for it. Only the
        // pause after it reaches the new stream, so that stream holds just "1000".
        PluginHost.waitFor(() -> PluginHost.field(AccManager.getInstance(), "socket") != null);
        host.command("pause_acc", null);
        assertEquals("1000", again.toString().trim());
    }

    @Test
    public void ballTogglesOpensPanelOrPopupAndShowsNoticeTip() throws Exception {
        host = PluginHost.start();
        host.command("start_acc", "1.0");
        AccFloatBall ball = host.window(AccFloatBall.class);
        // Child 0 of the ball holds a row at 0 with the logo and the state toggle, and the notice
        // tips at 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) ball.getChildAt(0)).getChildAt(0);
        View logo = row.getChildAt(0);
        View state = row.getChildAt(1);

        // Each click on the state view swaps between pause (1000) and resume (1100 at scale 1.0),
        // and the ball's text follows.
        state.performClick();
        assertEquals("1100 1000", sent());
        assertTrue(PluginHost.hasText(ball, "已暂停"));
        state.performClick();
        assertEquals("1100 1000 1100", sent());
        assertTrue(PluginHost.hasText(ball, "加速中"));

        logo.performClick();
        PluginHost.idle();
        assertNotNull(host.window(SpeedPanel.class));
        host.plugin.closePluginPanel(host.activity);

        // With shutdownStatus set, the logo opens the hint popup instead of the panel.
        PluginHost.setField(PluginModel.getInstance(), "shutdownStatus", true);
        logo.performClick();
        PluginHost.idle();
        assertNull(host.window(SpeedPanel.class));
        assertNotNull(host.window(HintPopupView.class));

        // A null notice adds no tip.
        ball.onNotice(null);
        assertFalse(PluginHost.hasText(ball, "新活动"));
        ball.onNotice(notice());
        assertTrue(PluginHost.hasText(ball, "点击查看"));
        ViewGroup tips = (ViewGroup) ((ViewGroup) ball.getChildAt(0)).getChildAt(1);
        // In this setup the tip opens noX8Url, not x8Url, and the click removes the tip.
        tips.getChildAt(0).performClick();
        assertEquals("https://www.gametool.example/b", nextStarted().getDataString());
        assertEquals(0, tips.getChildCount());
    }

    @Test
    public void panelStepsLimitsResetAndLabel() throws Exception {
        host = PluginHost.start();
        SpeedPanel panel = openPanel();
        View minus = child(panel, 1012, 0);
        View plus = child(panel, 1012, 2);
        assertEquals("正常速度", label(panel));
        // Each click moves the scale by 0.1: two plus clicks give +0.2, then three minus clicks
        // give -0.1. Zero is labelled as normal speed.
        plus.performClick();
        plus.performClick();
        assertEquals("+0.2", label(panel));
        minus.performClick();
        minus.performClick();
        minus.performClick();
        assertEquals("-0.1", label(panel));

        // From -0.1 a long press on + jumps across zero, which resets to normal speed.
        longPress(plus);
        assertEquals("正常速度", label(panel));
        // Further long presses step from 0 to +1.0 and then to +2.5. At +2.5 the panel's
        // speedValue is 1250.
        longPress(plus);
        assertEquals("+1.0", label(panel));
        longPress(plus);
        assertEquals("+2.5", label(panel));
        assertEquals(1250, PluginHost.getStatic(SpeedPanel.class, "speedValue"));
        // A cancelled touch ends the repeats as a lifted finger does.
        plus.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // Moving the clock 2 seconds would fire any pending repeat. The unchanged label shows none
        // is left.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("+2.5", label(panel));

        // From 1999.5 a long press stops at the +2000.0 cap and shows a warning toast. A further
        // click stays at the cap, and minus at -2000 stays at that floor.
        PluginHost.setStatic(SpeedPanel.class, "speedScale", 1999.5d);
        longPress(plus);
        assertEquals("+2000.0", label(panel));
        assertEquals("超过+100，可能加速无效", ShadowToast.getTextOfLatestToast());
        plus.performClick();
        assertEquals("+2000.0", label(panel));
        PluginHost.setStatic(SpeedPanel.class, "speedScale", -2000d);
        minus.performClick();
        assertEquals(-2000d, PluginHost.getStatic(SpeedPanel.class, "speedScale"));
    }

    @Test
    public void confirmCancelBackAndTips() throws Exception {
        host = PluginHost.start();
        SpeedPanel panel = openPanel();
        View plus = child(panel, 1012, 2);
        CheckBox tips = (CheckBox) panel.findViewById(1014);
        // The tips box starts checked. Unchecking it turns tips off in AccManager.
        assertTrue(tips.isChecked());
        tips.performClick();
        assertFalse(AccManager.getInstance().isShowAccTips());

        // Confirming at zero closes the panel and writes 1000.
        child(panel, 102, 2).performClick();
        assertNull(host.window(SpeedPanel.class));
        assertEquals("1000", sent());

        panel = openPanel();
        child(panel, 1012, 2).performClick();
        // Cancel and the back key both close the panel without applying the +0.1 picked, so the
        // speed stays 1000.
        child(panel, 102, 0).performClick();
        assertNull(host.window(SpeedPanel.class));
        panel = openPanel();
        child(panel, 1012, 2).performClick();
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(host.window(SpeedPanel.class));
        assertEquals(1000, AccManager.getInstance().getSpeed());

        // With hookType 0, confirm refuses with a not-ready toast and writes nothing. With 1, the
        // same +0.1 is written as 1010 and the plugin turns on.
        PluginHost.setStatic(AcceleratorManager.class, "hookType", 0);
        panel = openPanel();
        child(panel, 1012, 2).performClick();
        child(panel, 102, 2).performClick();
        assertEquals("加速参数尚未就绪，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals("1000", sent());

        PluginHost.setStatic(AcceleratorManager.class, "hookType", 1);
        panel = openPanel();
        child(panel, 1012, 2).performClick();
        child(panel, 102, 2).performClick();
        assertNull(host.window(SpeedPanel.class));
        assertEquals("1000 1010", sent());
        assertEquals(1010, AccManager.getInstance().getSpeed());
        assertTrue(host.plugin.isEnabled());

        // Back at normal speed, confirm ends the speed-up and keeps normal speed.
        panel = openPanel();
        child(panel, 1012, 0).performClick();
        child(panel, 102, 2).performClick();
        assertEquals("1000 1010 1000", sent());
        // The clock did not move between start and stop, so the stop log reports 0.1 with duration
        // 0.
        assertTrue(PluginHost.logged("AccManager", "[ACC_STOP] accValue = 0.1, duration = 0"));
        assertEquals(1000, AccManager.getInstance().getSpeed());
        assertFalse(AccManager.getInstance().isAccActive());
    }

    @Test
    public void shareButtonsSendTheShareTextTrackAndTryTheReward() throws Exception {
        // Both reward flags are set in the cached config before start.
        PluginHost.setCloudConfig("{\"ds_enable_acc_reward\":true,\"ds_enable_share_reward\":true}");
        host = PluginHost.start();
        // The stored 1.5 scale is what the share text shows as +1.50.
        AccManager.getInstance().saveSpeed(1150, 1.5);
        SpeedPanel panel = openPanel();
        panel.findViewById(1001).performClick();
        Intent qq = nextStarted();
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        String text = qq.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(AppUtil.buildShareText(host.activity), text);
        assertTrue(text, text.contains("加速+1.50倍"));
        assertTrue(PluginHost.logged("MtaLog", "GameClickShare|qq|"));
        // The first share grants 30 minutes. The second share button adds nothing more, and the
        // system share button 1003 is absent outside the gp channel.
        assertEquals(30 * 60000L, AccRewardManager.getInstance().getRemainingMillis());
        assertTrue(PluginHost.hasText(panel, "剩余加速时间 00:30:00"));

        panel.findViewById(1002).performClick();
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        assertEquals(30 * 60000L, AccRewardManager.getInstance().getRemainingMillis());
        assertNull(panel.findViewById(1003));
    }

    @Test
    public void googlePlayChannelSharesThroughSystemAndFacebook() throws Exception {
        // On the gp channel, button 1001 is gone. Button 1003 sends a chooser-less ACTION_SEND
        // with no component, and 1004 targets a fixed package.
        PluginHost.setMeta("InstallChannel", "gp");
        host = PluginHost.start();
        SpeedPanel panel = openPanel();
        assertNull(panel.findViewById(1001));
        panel.findViewById(1003).performClick();
        Intent system = nextStarted();
        assertEquals(Intent.ACTION_SEND, system.getAction());
        assertNull(system.getComponent());
        panel.findViewById(1004).performClick();
        assertEquals("com.facebook.katana", nextStarted().getPackage());
        assertTrue(PluginHost.logged("MtaLog", "GameClickShare|facebook|"));
    }

    @Test
    public void rewardsForNewUserTimeLeftNormalRewardCountdownAndEnd() throws Exception {
        // The reward config is JSON nested inside a JSON string: 20 minutes for acc_reward, 0 for
        // normal_reward and 15 for share_reward.
        PluginHost.setCloudConfig("{\"ds_enable_acc_reward\":true,\"ds_acc_reward_config\":"
                + "\"{\\\"acc_reward\\\":20,\\\"normal_reward\\\":0,\\\"share_reward\\\":15}\"}");
        host = PluginHost.start();
        AccRewardManager rewards = AccRewardManager.getInstance();
        assertTrue(PluginHost.hasText(openPanel(), "新用户免费加速20分钟"));
        host.plugin.closePluginPanel(host.activity);

        // The first start uses the new-user offer: it grants 20 minutes, clears the new-user flag
        // and writes 1100.
        host.command("start_acc", "1.0");
        assertFalse(rewards.isNewAccUser());
        assertEquals(20 * 60000L, rewards.getRemainingMillis());
        assertEquals("1100", sent());

        // tick is private. One call takes one minute off, from 20 to 19, and stores 19 as
        // stock_reward in the x8_acc_reward prefs.
        PluginHost.invoke(rewards, "tick");
        assertEquals(19 * 60000L, rewards.getRemainingMillis());
        assertEquals(19, app.getSharedPreferences("x8_acc_reward", 0).getInt("stock_reward", 0));
        // A second start does not grant the offer again.
        host.command("start_acc", "2.0");
        assertEquals(19 * 60000L, rewards.getRemainingMillis());

        // With no time left and the countdown stopped, the panel shows the out-of-time text. Its
        // confirm label has a left drawable, index 0 of getCompoundDrawables().
        PluginHost.setField(rewards, "remainingMillis", 0L);
        PluginHost.setField(rewards, "running", false);
        SpeedPanel panel = openPanel();
        assertTrue(PluginHost.hasText(panel, "加速时间已用完，看广告可加速20分钟"));
        TextView confirm = (TextView) ((ViewGroup) child(panel, 102, 2)).getChildAt(0);
        assertNotNull(confirm.getCompoundDrawables()[0]);
        host.plugin.closePluginPanel(host.activity);

        // No time and no normal reward: the speed ends at once.
        rewards.confirmAcc(false, false);
        PluginHost.idle();
        assertTrue(sent().endsWith("1000"));
        assertFalse(AccManager.getInstance().isAccActive());
        assertEquals("加速时间已用完", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRewardIsGrantedOnceADay() throws Exception {
        PluginHost.setCloudConfig("{\"ds_enable_acc_reward\":true,\"ds_enable_share_reward\":true}");
        host = PluginHost.start();
        AccRewardManager rewards = AccRewardManager.getInstance();
        // Only the first call grants. Clearing the in-memory shareRewarded flag does not let a
        // second one through, and the total stays a single 30-minute grant.
        assertTrue(rewards.tryShareReward());
        assertFalse(rewards.tryShareReward());
        PluginHost.setField(rewards, "shareRewarded", false);
        assertFalse(rewards.tryShareReward());
        assertEquals(30 * 60000L, rewards.getRemainingMillis());
    }

    @Test
    public void debugPageNeedsShellVersionAndCopiesTheUuid() throws Exception {
        PluginHost.setMeta("x8_sdk_version", "0.3.5.2");
        host = PluginHost.start();
        SpeedPanel panel = openPanel();
        panel.findViewById(100).performLongClick();
        assertFalse(PluginHost.hasText(panel, "UUID"));
        host.plugin.closePluginPanel(host.activity);

        PluginHost.setMeta("x8_sdk_version", "0.3.5.3");
        panel = openPanel();
        panel.findViewById(100).performLongClick();
        List<View> rows = new java.util.ArrayList<>();
        panel.findViewsWithText((java.util.ArrayList<View>) rows, "UUID", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
        // A long press on the row copies the client UUID to the clipboard.
        rows.get(0).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ClientInfo.getClientInfo(app).uuid, clipboard.getText().toString());
    }

    @Test
    public void feedbackOpensTheOuterPageOrTheLegacyDeepLink() throws Exception {
        host = PluginHost.start();
        // By default, feedback broadcasts OPEN_OUTER_PAGE with a page URI.
        openPanel().findViewById(1015).performClick();
        Intent outer = lastBroadcast("com.x8.2ndos.action.OPEN_OUTER_PAGE");
        assertEquals("x8zs_outer_page://page/feedback?from=X8Acc/feedback", outer.getDataString());
        host.plugin.closePluginPanel(host.activity);

        // With x8_sdk_runtime "1", feedback opens a web page, and once the ds app is installed it
        // opens its feedback activity. That intent carries the host's PackageInfo as app_info. The
        // second click uses the panel still open.
        PluginHost.setMeta("x8_sdk_runtime", "1");
        openPanel().findViewById(1015).performClick();
        assertEquals("https://www.gametool.example/?page_id=64", nextStarted().getDataString());
        installDs();
        host.window(SpeedPanel.class).findViewById(1015).performClick();
        Intent feedback = nextStarted();
        assertEquals("com.elnenex.ui.FeedbackActivity", feedback.getComponent().getClassName());
        assertEquals(app.getPackageName(), ((PackageInfo) feedback.getParcelableExtra("app_info")).packageName);
    }

    @Test
    public void adRoundTripSendsTheEventAndHandlesTheResult() throws Exception {
        PluginHost.setCloudConfig("{\"ds_enable_acc_reward\":true}");
        host = PluginHost.start();
        // Marking the user as not new means start_acc grants no free time. It broadcasts an
        // APP_ACC_EVENT with speed 1100 and status 2, and 0 ms remain.
        AccRewardManager.getInstance().markNotNewUser();
        host.command("start_acc", "1.0");
        Intent event = lastBroadcast("com.x8.2ndos.action.APP_ACC_EVENT");
        assertEquals(1100, event.getIntExtra("speed", 0));
        assertEquals(2, event.getIntExtra("status", 0));
        assertEquals(0, AccRewardManager.getInstance().getRemainingMillis());

        // An ad result with arg1 "4" grants 30 minutes and shows a success toast. One with arg1
        // "0" pauses the speed to 1000 and shows the disconnected toast.
        adResult("2", "4", "2");
        assertEquals(30 * 60000L, AccRewardManager.getInstance().getRemainingMillis());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("加速成功"));

        adResult("2", "0", "2");
        assertEquals("1100 1000", sent());
        assertEquals("加速服务已断开", ShadowToast.getTextOfLatestToast());
    }

    private void adResult(String what, String arg1, String arg2) {
        Intent result = new Intent("com.x8.2ndos.action.ACC_AD_RESULT");
        // All three extras are sent as strings.
        result.putExtra("what", what);
        result.putExtra("arg1", arg1);
        result.putExtra("arg2", arg2);
        app.sendBroadcast(result);
        PluginHost.idle();
    }

    @Test
    public void legacyRuntimeOpensTheAdScreen() throws Exception {
        PluginHost.setMeta("x8_sdk_runtime", "1");
        host = PluginHost.start();
        // On the legacy runtime, start_acc opens the ad stub activity with the AppAccEvent for
        // 1100.
        host.command("start_acc", "1.0");
        Intent ad = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.elnenex.ad.AdStubActivity", ad.getComponent().getClassName());
        assertEquals(1100, ((com.elnenex.model.event.AppAccEvent) ad.getParcelableExtra("acc_event")).speed);

        // The ad screen links its reply binder's death, which is reported on a binder thread.
        final IBinder.DeathRecipient[] linked = new IBinder.DeathRecipient[1];
        // what, arg1 and arg2 are all 1. The reply binder only records the death recipient it is
        // handed, so the test can fire it later.
        Message echo = Message.obtain(null, 1, 1, 1);
        echo.replyTo = new Messenger(new Binder() {
            @Override
            public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
                linked[0] = recipient;
            }
        });
        new Messenger(ad.getExtras().getBinder("messenger")).send(echo);
        PluginHost.idle();
        final Throwable[] thrown = new Throwable[1];
        // The binder thread is simulated with a plain thread. Its exception is kept, because one
        // thrown there would not fail the test by itself.
        Thread binderThread = new Thread(() -> {
            try {
                linked[0].binderDied();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        binderThread.start();
        binderThread.join();
        // The toast and the paused ball after idle() show that the death handling reached the main
        // thread.
        PluginHost.idle();
        assertNull(thrown[0]);
        assertEquals("加速服务已断开", ShadowToast.getTextOfLatestToast());
        assertTrue(PluginHost.hasText(host.window(AccFloatBall.class), "已暂停"));
    }

    @Test
    public void speedStatisticsAtStartOnceAfterFiveMinutesAndStop() throws Exception {
        host = PluginHost.start();
        host.command("start_acc", "1.5");
        // Two separate 5-minute moves of the clock yield exactly one ACC_WHILE log, at 300
        // seconds. The stop then reports 600.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        assertEquals(1, countLogs("AccManager", "[ACC_WHILE] accValue = 1.5, duration = "));
        assertTrue(PluginHost.logged("AccManager", "[ACC_WHILE] accValue = 1.5, duration = 300"));
        host.command("stop_acc", null);
        assertTrue(PluginHost.logged("AccManager", "[ACC_STOP] accValue = 1.5, duration = 600"));
    }

    private static int countLogs(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void appUtilHelpersAndSignatureChecks() throws Exception {
        host = PluginHost.start();
        // 90061000 ms is one day, one hour, one minute and one second, shown as 01:01:01, so days
        // are not shown.
        assertEquals("01:01:01", AppUtil.formatElapsedTime(90061000L));
        // The width of 3 counts the minus sign, giving "-05".
        assertEquals("-05", AppUtil.formatZeroPadded(-5, 3));
        // Two zero timestamps do not count as the same day. Two times in the same UTC day do.
        assertFalse(AppUtil.isSameDayMillis(0, 0));
        assertTrue(AppUtil.isSameDayMillis(86400000L * 3 + 1000, 86400000L * 3 + 2000));
        assertEquals("/x8/plugins/acc.apk", AppUtil.getPluginPath(app, "acc.apk"));
        assertFalse(AppUtil.isLegacyRuntime(app));
        // Without x8zs_class_name the class name is empty. A leading dot is prefixed with the
        // package name.
        assertEquals("", AppUtil.getPluginClassName(app));
        PluginHost.setMeta("x8zs_class_name", ".Acc");
        assertEquals(app.getPackageName() + ".Acc", AppUtil.getPluginClassName(app));
        PluginHost.setMeta("x8_sdk_runtime", "10");
        // With x8_sdk_runtime "10", the path moves under app_plugins with a "1." prefix.
        assertTrue(AppUtil.getPluginPath(app, "acc.apk").endsWith("app_plugins/1.acc.apk"));

        // This device is ARM: of an armeabi and an x86 library, the armeabi one is copied.
        assertTrue(android.os.Build.CPU_ABI.startsWith("arm"));
        java.io.File apk = new java.io.File(app.getCacheDir(), "libs.apk");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
            for (String abi : new String[] {"armeabi", "x86"}) {
                zip.putNextEntry(new java.util.zip.ZipEntry("lib/" + abi + "/libspeed.so"));
                // Each entry's content is its ABI name, so the copied file shows which one was
                // chosen.
                zip.write(abi.getBytes());
            }
        }
        AppUtil.copyLibs(apk.getPath(), app.getCacheDir() + "/libs");
        assertEquals("armeabi", new String(java.nio.file.Files.readAllBytes(new java.io.File(app.getCacheDir(), "libs/libspeed.so").toPath())));

        installDs();
        // The ds package installed above has no signatures, so every signature check fails.
        assertFalse(AppUtil.checkDsSignature(app));
        assertFalse(AppUtil.isDsInstalledAndValid(app, false));
        assertFalse(AppUtil.checkPluginSignature(app, "acc.apk"));
    }

    @Test
    public void deepLinkRoutesIntoTheDsAppOrTheFallback() throws Exception {
        host = PluginHost.start();
        // Without the ds app, the fallback URL is opened.
        new DeepLinkRouter("x8zs://video", "https://www.gametool.example/v", "test").launch(host.activity);
        assertEquals("https://www.gametool.example/v", nextStarted().getDataString());
        installDs();
        new DeepLinkRouter("https://www.gametool.example/p", null, "test").launch(host.activity);
        Intent web = nextStarted();
        assertEquals("com.elnenex.ui.WebViewActivity", web.getComponent().getClassName());
        assertEquals("https://www.gametool.example/p", web.getStringExtra("url"));
        new DeepLinkRouter("x8zs://video", null, "test").launch(host.activity);
        assertEquals("com.elnenex.ui.TutorialActivity", nextStarted().getComponent().getClassName());
        new DeepLinkRouter("x8zs://detail?app_id=42", null, "test").launch(host.activity);
        assertEquals(42, nextStarted().getIntExtra("app_id", 0));
        // A non-numeric app_id and an unknown host start nothing, not even the fallback given.
        new DeepLinkRouter("x8zs://detail?app_id=x", "https://www.gametool.example/f", "test").launch(host.activity);
        new DeepLinkRouter("x8zs://unknown", "https://www.gametool.example/f", "test").launch(host.activity);
        assertNull(nextStarted());
    }

}
