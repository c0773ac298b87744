/*
 * Drives the plugin inside a launched demo activity under Robolectric, with GameSocket as a
 * shadow. It checks the floating ball, the speed panel, notice tips, notice selection, analytics
 * calls and the request head. Each test starts from a fresh launch in launch(). The helpers read
 * the ball's static state, open the panel by tapping, and reach panel buttons by container id and
 * child index. Delayed work such as collapsing the ball, removing a tip or sending a tracking
 * event runs only when a test advances the main looper with idleFor, so the order of idle calls
 * matters.
 */
package com.elnenex.accplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnenex.accplugin.floatball.libarary.FloatBallManager;
import com.elnenex.accplugin.floatball.libarary.FloatingWindowManager;
import com.elnenex.accplugin.floatball.libarary.floatball.FloatWindowView;
import com.elnenex.accplugin.floatview.ActionTipView;
import com.elnenex.accplugin.floatview.ButtonTipView;
import com.elnenex.accplugin.floatview.FloatBallView;
import com.elnenex.accplugin.floatview.FloatPanel;
import com.elnenex.accplugin.floatview.FloatingMenuView;
import com.elnenex.accplugin.floatview.TextTipView;
import com.elnenex.accplugin.notice.NoticeItem;
import com.elnenex.accplugin.notice.PluginModel;
import com.elnenex.accplugin.util.ApiClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSocket.class)
public class SdkJobsTest {
    /**
     * Reassigned before every test, so no test sees the activity or ball of another.
     */
    private DemoRunner runner;

    @Before
    public void launch() throws Exception {
        // Clearing the captured log first means later log checks see only this test's output.
        ShadowLog.clear();
        runner = DemoRunner.launch();
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs every task posted to fire within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int state() throws Exception {
        // Reads FloatBallView's static field "state" by reflection, so the tests compare raw
        // values 0, 1, 2 and 3.
        return (Integer) PluginHost.getStatic(FloatBallView.class, "state");
    }

    private FloatBallManager manager() {
        // The manager is looked up per activity, so this returns the one attached to the runner's
        // current activity.
        return FloatingWindowManager.getInstance().getFloatBallManager(runner.activity());
    }

    private FloatPanel openPanel() {
        // Tapping child 0 normally opens the panel; the returned value is null when the tap opened
        // something else, as the menu test shows.
        runner.tap(0);
        return runner.window(FloatPanel.class);
    }

    private static View bar(FloatPanel panel, int id, int index) {
        // For example, bar(panel, 102, 2) is the third child of container 102, which the tests
        // click to add 0.1.
        return ((ViewGroup) panel.findViewById(id)).getChildAt(index);
    }

    private static String label(FloatPanel panel) {
        // Child 1 of container 102 is the speed label, reading text such as "-0.1" or "+1.0" as
        // the steps change.
        return ((TextView) bar(panel, 102, 1)).getText().toString();
    }

    /** Applies +0.1 from the panel: the ball then shows its collapsed running state. */
    private void applySpeed() {
        FloatPanel panel = openPanel();
        // The third child of 102 adds 0.1 and the third child of 106 applies it and closes the
        // panel; idling afterwards lets the posted work finish before the caller checks state.
        bar(panel, 102, 2).performClick();
        bar(panel, 106, 2).performClick();
        PluginHost.idle();
    }

    private static NoticeItem notice(int type) {
        NoticeItem item = new NoticeItem();
        item.noticeType = type;
        item.title = "新活动";
        item.subTitle = "点击查看";
        item.iconUrl = "";
        item.x8Url = "https://www.gametool.example/a";
        item.noX8Url = "https://www.gametool.example/b";
        // 1536 bytes is expected to display as "1.5K", because 1536 / 1024 = 1.5.
        item.size = 1536;
        item.frequenceType = 1;
        return item;
    }

    @Test
    public void ballIsAddedOnStartAndRemovedOnStopForTheActivitiesLetThrough() throws Exception {
        // The ball exists while the activity is started, is gone after pause and stop, and returns
        // on the next start.
        assertNotNull(runner.ball());
        runner.controller.pause().stop();
        assertNull(runner.ball());
        runner.controller.start();
        assertNotNull(runner.ball());

        // A plain Activity gets a manager but the nested OwnActivity gets none, so the plugin
        // chooses which activities receive a ball.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(FloatingWindowManager.getInstance().getFloatBallManager(other));
        Activity own = Robolectric.buildActivity(OwnActivity.class).setup().get();
        assertNull(FloatingWindowManager.getInstance().getFloatBallManager(own));
    }

    /**
     * Empty activity type, used to show that some activities are refused a ball manager.
     */
    public static class OwnActivity extends Activity {
    }

    @Test
    public void ballPausesResumesCollapsesAtTheEdgeAndExpandsAwayFromIt() throws Exception {
        // Before anything is applied the state is 0; applying +0.1 sends "1010" to the game and
        // moves the ball to state 1.
        assertEquals(0, state());
        applySpeed();
        assertEquals("1010", runner.sent());
        assertEquals(1, state());

        // Child 2 toggles pause. The first tap sends "1000" and gives state 3, and the second
        // sends "1010" again and returns to state 1; sent() accumulates the values separated by
        // spaces.
        runner.tap(2);
        assertEquals("1010 1000", runner.sent());
        assertEquals(3, state());
        runner.tap(2);
        assertEquals("1010 1000 1010", runner.sent());
        assertEquals(1, state());

        // At (100, 100), away from any edge, the state is 2, and 5 seconds of idle bring it back
        // to 1. At the left edge it stays 1.
        manager().moveTo(new int[] {100, 100});
        runner.ball().refreshPosition();
        assertEquals(2, state());
        idleFor(5000);
        assertEquals(1, state());
        manager().moveToLeft();
        runner.ball().refreshPosition();
        assertEquals(1, state());
    }

    @Test
    public void ballIsDraggedAndDocksNearAnEdge() throws Exception {
        // The fully qualified name selects the library's FloatBallView window, not the floatview
        // class whose static state the helpers read.
        com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView root = runner.window(
                com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView.class);
        // The expected position 140, 190 equals the drag delta: 150 − 10 and 200 − 10.
        drag(root, 10, 10, 150, 200);
        assertEquals(140, manager().getBallPosition()[0]);
        assertEquals(190, manager().getBallPosition()[1]);

        int width = manager().screenWidth;
        // Releasing 5 pixels from the right edge docks the ball flush with it, so its x becomes
        // screenWidth minus the ball's measured width.
        drag(root, 150, 200, width - 5, 200);
        assertEquals(width - root.getMeasuredWidth(), manager().getBallPosition()[0]);

        // With speed applied, dragging away from the edge shows state 2. Releasing at the edge
        // again collapses the ball after 5 seconds to state 1, with its right side on the screen
        // edge.
        applySpeed();
        drag(root, width - 5, 200, 150, 200);
        assertEquals(2, state());
        drag(root, 150, 200, width - 5, 200);
        idleFor(5000);
        assertEquals(1, state());
        assertEquals(width, manager().getBallPosition()[0] + root.getWidth());
    }

    private static void drag(View root, int fromX, int fromY, int toX, int toY) {
        // All four events share one down time so the view treats them as one gesture: a down, two
        // moves to the target and an up, at 10, 15 and 20 ms after the down.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 15, MotionEvent.ACTION_MOVE, toX, toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        PluginHost.idle();
    }

    @Test
    public void windowViewReportsANewScreenWidth() throws Exception {
        // After a switch to landscape, forcing measure and layout on the window view must give the
        // manager a larger screenWidth than in portrait.
        int portrait = manager().screenWidth;
        RuntimeEnvironment.setQualifiers("+land");
        FloatWindowView view = runner.window(FloatWindowView.class);
        view.requestLayout();
        // Both arguments are an UNSPECIFIED MeasureSpec of size 0; the call only drives the
        // measure pass.
        view.measure(0, 0);
        view.layout(0, 0, 0, 0);
        assertTrue(manager().screenWidth > portrait);
    }

    @Test
    public void panelAdviceStepsLimitsAndReset() throws Exception {
        // The advice 1.5 and average -0.5 are set in the model by reflection, and the panel shows
        // them with explicit signs, +1.5 and -0.5.
        PluginHost.setField(PluginModel.getInstance(), "accValue", new JSONObject("{\"advice\":1.5,\"average\":-0.5}"));
        FloatPanel panel = openPanel();
        assertEquals("推荐+1.5，平均-0.5", ((TextView) panel.findViewById(101)).getText().toString());
        View minus = bar(panel, 102, 0);
        View plus = bar(panel, 102, 2);
        assertEquals("正常速度", label(panel));
        // A tap on minus steps the label to -0.1. A long press on plus brings it back to normal
        // speed with sampleInterval 1000, and a second long press reaches +1.0 with sampleInterval
        // 1050.
        minus.performClick();
        assertEquals("-0.1", label(panel));
        plus.performLongClick();
        PluginHost.idle();
        assertEquals("正常速度", label(panel));
        assertEquals(1000, FloatPanel.sampleInterval);
        plus.performLongClick();
        PluginHost.idle();
        assertEquals("+1.0", label(panel));
        assertEquals(1050, FloatPanel.sampleInterval);

        // With the static rate at 1999.5, a long press takes the label to +2000.0 and shows the
        // over-+100 warning toast. A further tap leaves rate at 2000.0, so 2000 is the upper
        // limit.
        FloatPanel.rate = 1999.5;
        plus.performLongClick();
        PluginHost.idle();
        assertEquals("+2000.0", label(panel));
        assertEquals("超过+100，可能加速无效", ShadowToast.getTextOfLatestToast());
        plus.performClick();
        assertEquals(2000.0, FloatPanel.rate, 0);
    }

    @Test
    public void applySendsTimesTracksSavesAndCollapsesTheBall() throws Exception {
        // Applying closes the panel, sends "1010", sets the speed to 1010 and records startUptime.
        // After 500 ms of idle the start_acc tracking call is in the log and the ball's parent is
        // visible again.
        applySpeed();
        assertNull(runner.window(FloatPanel.class));
        assertEquals("1010", runner.sent());
        assertEquals("演示游戏 加速成功", ShadowToast.getTextOfLatestToast());
        AccelerationManager acc = AccelerationManager.getInstance(runner.activity());
        assertEquals(1010, acc.getSpeed());
        assertTrue(acc.startUptime != 0);
        idleFor(500);
        assertTrue(PluginHost.logged("StatService", "begin start_acc"));
        assertEquals(View.VISIBLE, ((View) runner.ball().getParent()).getVisibility());

        // Pausing resets startUptime to 0 and shows the restore toast.
        runner.tap(2);
        assertEquals(0, acc.startUptime);
        assertEquals("演示游戏 已恢复原速", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelBackCloseMinimiseTipsAndFeedback() throws Exception {
        // Each pair is a container id and a child index. The third child of 106, and the second
        // and third children of 100, each close the panel after a step, and the ball's parent goes
        // from invisible back to visible each time.
        for (int[] button : new int[][] {{106, 0}, {100, 1}, {100, 2}}) {
            FloatPanel panel = openPanel();
            assertEquals(View.INVISIBLE, ((View) runner.ball().getParent()).getVisibility());
            bar(panel, 102, 2).performClick();
            bar(panel, button[0], button[1]).performClick();
            assertNull(runner.window(FloatPanel.class));
            assertEquals(View.VISIBLE, ((View) runner.ball().getParent()).getVisibility());
        }
        FloatPanel panel = openPanel();
        // Back also closes the panel. Because none of these closings applied the step, nothing has
        // been sent and the speed is still 0.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(runner.window(FloatPanel.class));
        assertEquals("", runner.sent());
        assertEquals(0, AccelerationManager.getInstance(runner.activity()).getSpeed());

        panel = openPanel();
        ((CheckBox) panel.findViewById(104)).performClick();
        assertFalse(AccelerationManager.getInstance(runner.activity()).isShowTips());
        panel.findViewById(105).performClick();
        Intent feedback = shadowOf(runner.activity()).getNextStartedActivity();
        assertEquals("com.elnenex.ui.FeedbackActivity", feedback.getComponent().getClassName());
        // With checkActivities(true), Robolectric makes starting an unresolved activity fail, so
        // the second tap on 105 must show the missing-helper toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        panel.findViewById(105).performClick();
        assertEquals("未安装助手应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceOffOpensTheMenuInsteadOfThePanel() throws Exception {
        // With enabled set to true in the model, a tap opens the menu instead of the panel; the
        // first child of the menu's container 104 closes it and shows the ball again.
        PluginHost.setField(PluginModel.getInstance(), "enabled", true);
        runner.tap(0);
        assertNull(runner.window(FloatPanel.class));
        FloatingMenuView menu = runner.window(FloatingMenuView.class);
        assertNotNull(menu);
        ((ViewGroup) menu.findViewById(104)).getChildAt(0).performClick();
        assertNull(runner.window(FloatingMenuView.class));
        assertEquals(View.VISIBLE, ((View) runner.ball().getParent()).getVisibility());
    }

    @Test
    public void noticesShowTheirTipWhoseButtonOpensItAndClearAfterFiveSeconds() throws Exception {
        FloatBallView ball = runner.ball();
        Class<?>[] tips = {ActionTipView.class, TextTipView.class, ButtonTipView.class};
        // Notice types 1, 2 and 3 produce ActionTipView, TextTipView and ButtonTipView. Each tip
        // is the first child of the first child of the ball's third child, appears within 1 second
        // and is gone 5 seconds later.
        for (int type = 1; type <= 3; type++) {
            ball.onNotice(notice(type));
            idleFor(1000);
            ViewGroup side = (ViewGroup) ball.getChildAt(2);
            View tip = ((ViewGroup) side.getChildAt(0)).getChildAt(0);
            assertEquals(tips[type - 1], tip.getClass());
            idleFor(5000);
            assertEquals(0, side.getChildCount());
        }
        ball.onNotice(notice(1));
        idleFor(1000);
        ActionTipView tip = (ActionTipView) ((ViewGroup) ((ViewGroup) ball.getChildAt(2)).getChildAt(0)).getChildAt(0);
        // The tip's button opens the item's noX8Url and removes the tip at once, without waiting
        // for the 5-second timeout.
        assertEquals("1.5K", ((TextView) tip.findViewById(103)).getText().toString());
        assertEquals("查看", ((TextView) tip.findViewById(104)).getText().toString());
        tip.findViewById(104).performClick();
        assertEquals("https://www.gametool.example/b",
                shadowOf(runner.activity()).getNextStartedActivity().getDataString());
        assertEquals(0, ((ViewGroup) ball.getChildAt(2)).getChildCount());
    }

    @Test
    public void pickNoticeFollowsTheFrequencyRules() throws Exception {
        PluginModel model = PluginModel.getInstance();
        // With an item of frequenceType 1 listed before one of frequenceType 2, pickNotice returns
        // the first.
        NoticeItem always = notice(1);
        always.id = 1;
        NoticeItem later = notice(1);
        later.id = 2;
        later.frequenceType = 2;
        PluginHost.setField(model, "notices", new ArrayList<>(Arrays.asList(always, later)));
        assertEquals(1, PluginHost.invoke(model, "pickNotice") == always ? 1 : 0);

        // With installTime three days back (3 × 86,400,000 ms), a frequenceType 3 notice is
        // returned once and the next call returns null.
        PluginHost.setField(model, "installTime", System.currentTimeMillis() - 3 * 86400000L);
        NoticeItem daily = notice(1);
        daily.id = 3;
        daily.frequenceType = 3;
        PluginHost.setField(model, "notices", new ArrayList<>(Arrays.asList(daily)));
        assertEquals(daily, PluginHost.invoke(model, "pickNotice"));
        assertNull(PluginHost.invoke(model, "pickNotice"));
    }

    @Test
    public void statisticsReportTheFiveMinuteAndTheFinalRun() throws Exception {
        // Five minutes of idle after applying leave startUptime unchanged, so the five-minute
        // report does not restart the run timer; pausing then clears it.
        applySpeed();
        AccelerationManager acc = AccelerationManager.getInstance(runner.activity());
        long started = acc.startUptime;
        idleFor(5 * 60000);
        assertEquals(started, acc.startUptime);
        runner.tap(2);
        assertEquals(0, acc.startUptime);
    }

    @Test
    public void analyticsCallsWaitForTheBindAndReachTheService() throws Exception {
        assertTrue(PluginHost.logged("StatService", "begin init"));
        com.elnenex.accplugin.mta.MtaManager mta = com.elnenex.accplugin.mta.MtaManager.getInstance();
        // While binding is true the track call is held back. It reaches the log only after binding
        // turns false and the looper runs again.
        PluginHost.setField(mta, "binding", true);
        mta.track("probe");
        idleFor(500);
        assertFalse(PluginHost.logged("StatService", "begin probe"));
        PluginHost.setField(mta, "binding", false);
        idleFor(500);
        assertTrue(PluginHost.logged("StatService", "begin probe"));
        // start() logs a resume and no pause.
        mta.start();
        assertTrue(PluginHost.logged("StatService", "resume"));
        assertFalse(PluginHost.logged("StatService", "pause"));
    }

    @Test
    public void requestHeadCarriesTheDeviceIdAndAppFacts() throws Exception {
        JSONObject head = ApiClient.buildHead(ApiClient.getDeviceInfo(runner.activity()));
        // The device id has 32 characters and is the same when it is read a second time.
        assertEquals(32, head.getString("deviceId").length());
        assertEquals(head.getString("deviceId"), ApiClient.buildHead(ApiClient.getDeviceInfo(runner.activity())).getString("deviceId"));
        // Without external storage, or with its id unreadable, the id kept inside the app is used.
        android.content.ContextWrapper noExternal = new android.content.ContextWrapper(runner.activity()) {
            @Override
            public java.io.File getExternalFilesDir(String type) {
                return null;
            }
        };
        assertEquals(head.getString("deviceId"), ApiClient.getDeviceInfo(noExternal).deviceId);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A directory named after the package with its dots removed, created under external files,
        // still leaves the id unchanged.
        assertTrue(new java.io.File(runner.activity().getExternalFilesDir(null), runner.activity().getPackageName().replace(".", "")).mkdirs());
        assertEquals(head.getString("deviceId"), ApiClient.getDeviceInfo(runner.activity()).deviceId);
        // The version name, app name and package come from the demo app.
        assertEquals("1.0", head.getString("versionName"));
        assertEquals("演示游戏", head.getString("appName"));
        assertEquals(runner.activity().getPackageName(), head.getString("pkg"));
    }
}
