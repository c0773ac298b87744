/*
 * Tracks a per-device budget of reward minutes that keeps an acceleration feature running, and
 * stops the feature when the budget runs out. The remaining time lives in remainingMillis and is
 * mirrored as whole minutes under "stock_reward" in the "x8_acc_reward" preferences, so it
 * survives restarts. confirmAcc and tryShareReward add minutes. confirmAcc also starts a
 * background thread that calls tick once a minute until the budget reaches zero, then posts
 * onRewardFinished to the main thread. Minute amounts come from CloudConfig, so CloudConfig.init
 * must run before init here, because the constructor already reads them.
 */
package com.elnenex.accplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elnenex.accplugin.helper.AppUtil;
import com.elnenex.accplugin.server.CloudConfig;

import org.json.JSONObject;

public class AccRewardManager {
    private static AccRewardManager instance;
    /**
     * Set on the caller's thread when the timer starts and cleared by the timer thread when it
     * exits; volatile so each thread sees the other's write.
     */
    private volatile boolean running;
    private long remainingMillis;
    private int accRewardMinutes;
    private int shareRewardMinutes;
    private int normalRewardMinutes;
    /**
     * Once true, tryShareReward refuses further share rewards for the life of this instance.
     */
    private boolean shareRewarded;
    private Context context;

    public static AccRewardManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("You should call init only onece!!!");
        }
        instance = new AccRewardManager(context);
    }

    private AccRewardManager(Context context) {
        this.context = context;
        SharedPreferences sp = context.getSharedPreferences("x8_acc_reward", Context.MODE_PRIVATE);
        int val = sp.getInt("stock_reward", 0);
        // The stored minutes are capped at the acc reward plus the share reward, e.g. 30 + 30
        // allows at most 60 minutes even if a larger value was saved.
        int max = getAccRewardMinutes() + getShareRewardMinutes();
        if (val > max) {
            val = max;
        }
        Log.d("AccRewardManager", "stockReward = " + val);
        // The 60L factor keeps the multiplication in long arithmetic.
        remainingMillis = val * 60L * 1000L;
    }

    private void onRewardFinished() {
        if (AccManager.getInstance().isAccActive()) {
            Toast.makeText(AccPlugin.getInstance().getAppContext(), AccPlugin.getInstance().getResource().getText(R.string.docker_float_progress_finish), Toast.LENGTH_LONG).show();
        }
        AccManager.getInstance().stopAcc();
        AccPlugin.getInstance().refreshFloatBall();
        Log.d("AccRewardManager", "over");
    }

    private void startTimer() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("AccRewardManager", "start 1");
                // Each pass sleeps a full minute before ticking, so the first minute is deducted
                // only after 60 seconds; the loop ends once tick reports no whole minute left.
                while (true) {
                    try {
                        Thread.sleep(60000L);
                    }
                    catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    if (AccRewardManager.this.tick()) continue;
                    break;
                }
                // onRewardFinished shows a Toast and refreshes the float ball, so it is posted to
                // the main looper rather than run on this thread.
                new Handler(Looper.getMainLooper()).post(new Runnable(){

                    @Override
                    public void run() {
                        AccRewardManager.this.onRewardFinished();
                    }
                });
                AccRewardManager.this.running = false;
                Log.d("AccRewardManager", "start 2");
            }
        }).start();
        // startTimer is called from confirmAcc while the lock is held, and tick needs the same
        // lock, so this true is always written before the thread can reach its own write of false.
        this.running = true;
        Log.d("AccRewardManager", "start 0");
    }

    /**
     * Deducts one minute, clamps at zero, persists the whole minutes left and returns whether at
     * least one remains. Example: 90 000 ms becomes 30 000 ms, stored as 0 minutes, so it returns
     * false and the timer stops with 30 seconds unused.
     */
    private synchronized boolean tick() {
        this.remainingMillis -= 60000L;
        if (this.remainingMillis < 0L) {
            this.remainingMillis = 0L;
        }
        int progress = (int)(this.getRemainingMillis() / 60000L);
        if (progress < 0) {
            progress = 0;
        }
        SharedPreferences sp = this.context.getSharedPreferences("x8_acc_reward", Context.MODE_PRIVATE);
        sp.edit().putInt("stock_reward", progress).commit();
        Log.d("AccRewardManager", "tick: progress " + progress);
        return progress > 0;
    }

    /**
     * A share or user confirmation always adds the acc reward. Otherwise, with no timer running,
     * the normal reward is added only when the budget is exactly empty; with a timer running
     * nothing is added. Example: acc reward 30, timer running with 4 minutes left, fromUser true
     * gives 34 minutes, and the existing timer keeps counting.
     */
    public synchronized void confirmAcc(boolean shareAcc, boolean fromUser) {
        Log.d("AccRewardManager", "confirmAcc: " + shareAcc + ", " + fromUser);
        if (!this.running || (shareAcc || fromUser)) {
            int min = 0;
            if (shareAcc || fromUser) {
                min = this.getAccRewardMinutes();
            } else if (this.remainingMillis == 0L) {
                min = this.getNormalRewardMinutes();
            }
            this.remainingMillis += (long)min * 60L * 1000L;
            Log.d("AccRewardManager", "confirmAcc: reset time, " + this.remainingMillis);
        } else {
            Log.d("AccRewardManager", "confirmAcc: use time, " + this.remainingMillis);
        }
        SharedPreferences sp = this.context.getSharedPreferences("x8_acc_reward", Context.MODE_PRIVATE);
        int progress = (int)(this.getRemainingMillis() / 60000L);
        if (progress < 0) {
            progress = 0;
        }
        Log.d("AccRewardManager", "confirmAcc: tick start " + progress);
        sp.edit().putInt("stock_reward", progress).commit();
        // A positive balance starts a timer only when none is running, so repeated calls do not
        // add a second counting thread; a zero balance ends the feature at once on the calling
        // thread.
        if (progress > 0) {
            if (this.running) {
                Log.d("AccRewardManager", "confirmAcc: running");
            } else {
                Log.d("AccRewardManager", "confirmAcc: start");
                this.startTimer();
            }
        } else {
            Log.d("AccRewardManager", "confirmAcc: over");
            this.onRewardFinished();
        }
    }

    /**
     * Grants the share reward at most once per instance, at most once per calendar day as judged
     * by AppUtil.isSameDayMillis, and not within an hour of the last grant by uptime. Returns true
     * only when minutes were added.
     */
    public synchronized boolean tryShareReward() {
        if (!this.isShareRewardEnabled()) {
            Log.d("AccRewardManager", "countShare-1");
            return false;
        }
        if (this.shareRewarded) {
            Log.d("AccRewardManager", "countShare0");
            return false;
        }
        SharedPreferences sp = this.context.getSharedPreferences("x8_acc_reward", Context.MODE_PRIVATE);
        long lastShareTs = sp.getLong("shared_reward_ts_marked", 0L);
        long lastShareUpTime = sp.getLong("shared_reward_up_marked", 0L);
        long currentTs = System.currentTimeMillis();
        long currentUpTime = SystemClock.uptimeMillis();
        Log.d("AccRewardManager", String.format("countShare: %d %d %d %d", lastShareTs, lastShareUpTime, currentTs, currentUpTime));
        // Uptime restarts at reboot, hence the absolute difference. The wait is one hour.
        if (lastShareUpTime != 0L && Math.abs(currentUpTime - lastShareUpTime) < 60 * 60 * 1000L) {
            Log.d("AccRewardManager", "countShare1");
            return false;
        }
        long diff = currentTs - lastShareTs;
        // A wall clock earlier than the stored grant time refuses the reward.
        if (diff < 0L) {
            Log.d("AccRewardManager", "countShare2");
            return false;
        }
        if (AppUtil.isSameDayMillis(currentTs, lastShareTs)) {
            Log.d("AccRewardManager", "countShare3");
            return false;
        }
        sp.edit().putLong("shared_reward_ts_marked", currentTs).commit();
        sp.edit().putLong("shared_reward_up_marked", currentUpTime).commit();
        int min = this.getShareRewardMinutes();
        this.remainingMillis += (long)min * 60L * 1000L;
        // While a timer runs, its next tick persists the new total, so only an idle manager writes
        // it here.
        if (!this.running) {
            sp.edit().putInt("stock_reward", (int) (this.remainingMillis / 60000L)).commit();
        }
        this.shareRewarded = true;
        return true;
    }

    public int getAccRewardMinutes() {
        // Zero doubles as "not loaded yet". The default 30 is set first and replaced by
        // "acc_reward" from the cloud JSON when present. A missing key or bad JSON keeps the
        // default, and a configured 0 makes the next call read the config again.
        if (this.accRewardMinutes == 0) {
            String data = CloudConfig.getInstance().getStringValue("acc_reward_config");
            this.accRewardMinutes = 30;
            if (!TextUtils.isEmpty(data)) {
                try {
                    this.accRewardMinutes = new JSONObject(data).getInt("acc_reward");
                }
                catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        }
        return this.accRewardMinutes;
    }

    public int getNormalRewardMinutes() {
        // Same lazy scheme as getAccRewardMinutes, with key "normal_reward" and default 10.
        if (this.normalRewardMinutes == 0) {
            String data = CloudConfig.getInstance().getStringValue("acc_reward_config");
            this.normalRewardMinutes = 10;
            if (!TextUtils.isEmpty(data)) {
                try {
                    this.normalRewardMinutes = new JSONObject(data).getInt("normal_reward");
                }
                catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        }
        return this.normalRewardMinutes;
    }

    public long getRemainingMillis() {
        return this.remainingMillis;
    }

    public int getShareRewardMinutes() {
        // Same lazy scheme, with key "share_reward" and default 30.
        if (this.shareRewardMinutes == 0) {
            String data = CloudConfig.getInstance().getStringValue("acc_reward_config");
            this.shareRewardMinutes = 30;
            if (!TextUtils.isEmpty(data)) {
                try {
                    this.shareRewardMinutes = new JSONObject(data).getInt("share_reward");
                }
                catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        }
        return this.shareRewardMinutes;
    }

    public boolean hasNoTime() {
        return this.getRemainingMillis() <= 0L;
    }

    public boolean isAccRewardEnabled() {
        return CloudConfig.getInstance().getBooleanValue("enable_acc_reward", false);
    }

    public boolean shouldPromptReward() {
        // True only after markNotNewUser has run and the budget is at zero.
        return !this.isNewAccUser() && this.hasNoTime();
    }

    public boolean isNewAccUser() {
        SharedPreferences sp = this.context.getSharedPreferences("x8_acc_reward", Context.MODE_PRIVATE);
        // Reads as true until markNotNewUser stores false.
        return sp.getBoolean("is_new_acc_user", true);
    }

    public boolean isShareRewardEnabled() {
        return CloudConfig.getInstance().getBooleanValue("enable_share_reward", false);
    }

    public void markNotNewUser() {
        SharedPreferences sp = this.context.getSharedPreferences("x8_acc_reward", Context.MODE_PRIVATE);
        sp.edit().putBoolean("is_new_acc_user", false).commit();
    }

}
