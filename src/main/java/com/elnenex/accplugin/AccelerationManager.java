/*
 * Sends a speed interval over a local socket to a target process and tracks how long acceleration
 * runs. connect starts a background thread that prepares the socket client. The panel callbacks
 * set the paused flag and push an interval through applySpeed. If a write fails, a fresh
 * connection thread retries it; on success, tasks posted to the main-thread handler stamp the
 * start time and report elapsed seconds. Speed, scale and the tips flag live in a private
 * SharedPreferences file. startUptime and paused are volatile because worker threads and the main
 * thread both use them.
 */
package com.elnenex.accplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.elnenex.accplugin.util.ApiClient;
import com.elnenex.accplugin.floatview.PanelCallback;
import com.elnenex.accplugin.mta.MtaManager;

public final class AccelerationManager implements PanelCallback {
    /**
     * Lazily created singleton; only the Context from the first getInstance call is kept, and
     * later ones are ignored.
     */
    private static AccelerationManager instance;
    Context context;
    private Handler handler;
    private String prefix;
    private String targetPackage;
    /**
     * Uptime in milliseconds when timing began. Zero means no session is running: StartTimeTask
     * sets it and ForegroundReportTask clears it.
     */
    volatile long startUptime;
    volatile boolean paused = false;
    /**
     * Assigned from worker threads by SocketPrepareTask or SocketConnectTask; it stays null until
     * one of them runs.
     */
    LocalSocketClient socketClient = null;
    private double scale = 0.0d;
    /**
     * While set, connect starts no second preparation thread.
     */
    private boolean connecting = false;
    /**
     * The last interval picked in the panel, which onSecondaryAction reuses; it is 1000 until the
     * first selection.
     */
    private int interval = 1000;
    private Runnable startTimeTask = new StartTimeTask(this);
    private Runnable foregroundReportTask = new ForegroundReportTask(this);
    private Runnable backgroundReportTask = new BackgroundReportTask(this);

    private AccelerationManager(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    public static synchronized AccelerationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccelerationManager(context);
        }
        return instance;
    }

    /**
     * Callers must set paused first, because every branch here and in SocketConnectTask reads it.
     * With no client, nothing happens. A failed write starts SocketConnectTask, which replaces the
     * client and writes again. A successful write stops or starts timing and shows the matching
     * toast.
     */
    private void applySpeed(String targetPackage, int interval) {
        if (this.socketClient == null) {
            return;
        }
        if (!this.socketClient.writeSpeed(interval)) {
            new Thread(new SocketConnectTask(this, targetPackage, interval)).start();
        } else if (this.paused) {
            stopTiming();
            showToast(getPrefix() + " " + ResourceHolder.getInstance().getString(R.string.turn_stop_succ));
        } else {
            startTiming();
            showToast(getPrefix() + " " + ResourceHolder.getInstance().getString(R.string.acc_succeeded));
        }
    }

    /**
     * Names containing a colon, such as "app:remote", are skipped. The call also does nothing once
     * a client exists or a preparation has begun.
     */
    public final void connect(String targetPackage) {
        if (!targetPackage.contains(":") && this.socketClient == null && !this.connecting) {
            this.connecting = true;
            this.targetPackage = targetPackage;
            new Thread(new SocketPrepareTask(this, targetPackage)).start();
        }
    }

    /**
     * Posting through the main-looper handler lets worker threads show toasts. Nothing is posted
     * when tips are turned off.
     */
    final void showToast(String message) {
        if (!isShowTips()) {
            return;
        }
        this.handler.postDelayed(new ToastTask(this, message), 0L);
    }

    /**
     * Caches the app name; an empty result is looked up again on the next call.
     */
    final String getPrefix() {
        if (!TextUtils.isEmpty(this.prefix)) {
            return this.prefix;
        }
        this.prefix = ApiClient.getAppName(this.context);
        return this.prefix;
    }

    @Override
    public final void onSelect(int speed) {
        this.interval = speed;
        this.paused = false;
        applySpeed(this.targetPackage, this.interval);
        MtaManager.getInstance().track(MtaManager.startAccAction);
    }

    @Override
    public final void onPrimaryAction() {
        this.paused = true;
        // Pausing sends 1000, the same value the interval field starts with.
        applySpeed(this.targetPackage, 1000);
        MtaManager.getInstance().track(MtaManager.stopAccAction);
    }

    @Override
    public final void onSecondaryAction() {
        this.paused = false;
        applySpeed(this.targetPackage, this.interval);
        MtaManager.getInstance().track(MtaManager.startAccAction);
    }

    /**
     * Removing pending tasks first keeps repeated starts from stacking. The start time is stamped
     * at once, and one background report is scheduled 300000 ms (five minutes) later.
     */
    final void startTiming() {
        this.handler.removeCallbacks(this.startTimeTask);
        this.handler.removeCallbacks(this.foregroundReportTask);
        this.handler.removeCallbacks(this.backgroundReportTask);
        this.handler.post(this.startTimeTask);
        this.handler.postDelayed(this.backgroundReportTask, 300000L);
    }

    /**
     * The posted foreground report sends the elapsed time and resets startUptime to 0.
     */
    final void stopTiming() {
        this.handler.removeCallbacks(this.startTimeTask);
        this.handler.removeCallbacks(this.foregroundReportTask);
        this.handler.removeCallbacks(this.backgroundReportTask);
        this.handler.post(this.foregroundReportTask);
    }

    public final void saveSpeed(int speed, double scale) {
        this.scale = scale;
        SharedPreferences spf = this.context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE);
        spf.edit().putInt("speed", speed).commit();
        // Stored as a float, so the double is kept only to float precision.
        spf.edit().putFloat("scale", (float) scale).commit();
    }

    public final int getSpeed() {
        SharedPreferences spf = this.context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE);
        return spf.getInt("speed", 0);
    }

    public final double getScale() {
        SharedPreferences spf = this.context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE);
        // Also refreshes the cached scale that getScaleText reads; it defaults to 0.
        this.scale = spf.getFloat("scale", 0.0f);
        return this.scale;
    }

    public final boolean isShowTips() {
        SharedPreferences spf = this.context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE);
        return spf.getBoolean("show_acc_tips", true);
    }

    public final void setShowTips(boolean show) {
        SharedPreferences spf = this.context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE);
        spf.edit().putBoolean("show_acc_tips", show).commit();
    }

    /**
     * Uses one decimal in the default locale: 3.0 gives "3.0" and -0.5 gives "-0.5", built from
     * the absolute value plus a minus sign. Exactly zero gives "0".
     */
    public final String getScaleText() {
        String scaleString = "";
        if (Math.abs(this.scale) == 0.0d) {
            scaleString = "0";
        } else if (this.scale > 0.0d) {
            scaleString = String.format("%.1f", this.scale);
        } else if (this.scale < 0.0d) {
            scaleString = "-" + String.format("%.1f", Math.abs(this.scale));
        }
        return scaleString;
    }
}
