/*
 * Drives game acceleration by writing speed values as decimal text lines to a local socket server
 * named after this app's package and process id, where 1000 is the value that ends acceleration.
 * startAcc, resumeAcc, stopAcc and stopAndReport change the speed and then, depending on reward
 * state, announce the change to a companion component either by broadcast or by starting its
 * activity with this object's Messenger binder attached. Outcomes return as Messages, directly or
 * via a broadcast turned into a Message, and are handled on the main looper, where they may force
 * a stop. Each start or stop also feeds a timer that reports the run's scale and duration.
 */
package com.elnenex.accplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.elnenex.model.event.AppAccEvent;
import com.elnenex.plugin.utils.IOUtil;
import com.elnenex.plugin.utils.PkgUtil;
import com.elnenex.accplugin.helper.AppUtil;
import com.elnenex.accplugin.server.PluginModel;

import java.io.OutputStream;

/**
 * Singleton that must be created once through init before getInstance is used.
 */
public class AccManager {
    private static final String TAG = "AccManager";

    /**
     * Set only by init; getInstance throws while it is still null.
     */
    private static AccManager instance;

    private Context context;
    private Handler handler;

    /**
     * Written by the background connect thread and read on the caller's thread, hence volatile;
     * null means no usable connection.
     */
    private volatile LocalSocket socket;
    private volatile boolean connecting = false;
    /**
     * True while the last speed write is believed to be in effect; stop paths store the negation
     * of the write result.
     */
    private volatile boolean accActive = false;

    /**
     * Zero is the sentinel for no run being timed; otherwise an uptimeMillis reading taken at
     * start.
     */
    private volatile long accStartTime = 0;
    private volatile double accScale = 0;
    /**
     * 1000 is also the value sendAccValue treats as stop, so this default means normal speed.
     */
    private volatile int accSpeed = 1000;

    /**
     * Receives echo (what 1) and result (what 2) messages for start and stop events on the main
     * looper; arg1 carries ret and arg2 the event status, where 0 is stop and 1 or 2 are start
     * variants.
     */
    private Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        private Messenger replyMessenger;

        // Fires if the process holding the watched reply messenger dies, and treats that like a
        // failed start.
        private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                Log.d(TAG, "[AD_CALLBACK] ds died");
                // Called on a binder thread: the ball and the toast need the main thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A successful stop write leaves accActive false; if the write fails it
                        // stays true, since the server was not told.
                        accActive = !sendAccValue(1000);
                        AccPlugin.getInstance().refreshFloatBall();
                        Toast.makeText(AccPlugin.getInstance().getAppContext(),
                                AccPlugin.getInstance().getResource().getString(R.string.server_died), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        // Keeps the sender's reply messenger and watches its binder; any failure, such as a
        // message without replyTo, is only logged.
        private void linkReplyDeath(Message msg) {
            try {
                replyMessenger = msg.replyTo;
                msg.replyTo = null;
                replyMessenger.getBinder().linkToDeath(deathRecipient, 0);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        // Stops watching the previous sender before another is linked, so one recipient is never
        // left on two binders.
        private void unlinkReplyDeath() {
            try {
                if (replyMessenger != null) {
                    replyMessenger.getBinder().unlinkToDeath(deathRecipient, 0);
                }
                replyMessenger = null;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        // The super call runs the empty default handleMessage, so all work happens below, after
        // the log line.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Log.d(TAG, "[AD_CALLBACK] what = " + msg.what + ", ret = " + msg.arg1 + ", status = " + msg.arg2);
            // what 1 is an echo: ret 0 means nothing further will come, so the outcome toast is
            // shown now; any other ret means a what 2 result is still pending.
            if (msg.what == 1) {
                int ret = msg.arg1;
                int status = msg.arg2;
                if (status == 0) {
                    AppUtil.trackEvent(context, "stop_acc_ad_echo");
                    if (ret == 0) {
                            AppUtil.trackEventWithParam(context, "stop_acc_ad_result", "result", "silent");
                        showAccToast(true, !accActive);
                    } else {
                        // The outcome is still pending, so the newest sender is watched in place
                        // of any earlier one.
                        unlinkReplyDeath();
                        linkReplyDeath(msg);
                    }
                } else {
                    AppUtil.trackEvent(context, "start_acc_ad_echo");
                    if (ret == 0) {
                        AppUtil.trackEventWithParam(context, "start_acc_ad_result", "result", "silent");
                        showAccToast(false, accActive);
                        // Status 2 comes from startAcc's ad path; an echo with ret 0 means no ad
                        // will play, so the run is confirmed without a reward.
                        if (status == 2 && AccRewardManager.getInstance().isAccRewardEnabled()) {
                            Log.d(TAG, "[AD_CALLBACK] we decide not to play ad for start acc");
                            AccRewardManager.getInstance().confirmAcc(false, false);
                        }
                    } else {
                        unlinkReplyDeath();
                        linkReplyDeath(msg);
                    }
                }
            } else if (msg.what == 2) {
                // what 2 is the final outcome; whatever ret is, the death watch is dropped at the
                // end of this branch.
                int ret = msg.arg1;
                int status = msg.arg2;
                if (status == 0) {
                    AppUtil.trackEventWithParam(context, "stop_acc_ad_result", "result", Integer.toString(ret));
                    showAccToast(true, !accActive);
                } else {
                    AppUtil.trackEventWithParam(context, "start_acc_ad_result", "result", Integer.toString(ret));
                    // ret 2 or 0 on a start ends acceleration at once, with the same stop, ball
                    // refresh and toast as a dead server.
                    if (ret == 2 || ret == 0) {
                        accActive = !sendAccValue(1000);
                        AccPlugin.getInstance().refreshFloatBall();
                        Toast.makeText(AccPlugin.getInstance().getAppContext(),
                                AccPlugin.getInstance().getResource().getString(R.string.server_died), Toast.LENGTH_SHORT).show();
                    } else {
                        if (status == 2 && AccRewardManager.getInstance().isAccRewardEnabled()) {
                            // Only ret 4 counts as a rewarded ad; for example ret 3 confirms the
                            // run with rewarded false and logs the failure event.
                            boolean rewarded = ret == 4;
                            Log.d(TAG, "[AD_CALLBACK] start acc ad play rewarded " + rewarded);
                            AccRewardManager.getInstance().confirmAcc(false, rewarded);
                            AppUtil.trackEvent(context, rewarded ? "play_reward_ads_success" : "play_reward_ads_failure");
                        }
                        showAccToast(false, accActive);
                    }
                }
                unlinkReplyDeath();
            }
        }
    });

    /**
     * Second path for results: a broadcast whose extras are passed as strings is rebuilt as a
     * Message and sent to the same handler, so both paths share one logic on the main looper.
     */
    private BroadcastReceiver adResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.d(TAG, "[AD_RESULT] null intent");
                return;
            }

            final String action = intent.getAction();
            Log.d(TAG, "[AD_RESULT] action = " + action);
            if ("".equals(action)) {
                Log.d(TAG, "[AD_RESULT] action not match");
                return;
            }

            try {
                // Each extra must be a decimal string, for example "2", "4", "2" for what, arg1
                // and arg2.
                int what = Integer.parseInt(intent.getStringExtra("what"));
                int arg1 = Integer.parseInt(intent.getStringExtra("arg1"));
                int arg2 = Integer.parseInt(intent.getStringExtra("arg2"));
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The handler is bound to the context's main looper, so timers and toasts posted through it
     * run on the main thread.
     */
    private AccManager(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * The start time is recorded even when the write failed, so a later stop still reports a
     * duration.
     */
    private void onAccStarted(boolean success) {
        AppUtil.trackEventWithParam(context, "start_acc", "result", Boolean.toString(success));

        handler.removeCallbacks(recordStartTask);
        handler.removeCallbacks(recordWhileTask);
        handler.post(recordStartTask);
        // Earlier timers are cleared first, so repeated starts keep only one pending mid-run
        // report; it fires once, 300000 ms after the latest start, and does not repeat.
        handler.postDelayed(recordWhileTask, 1000 * 60 * 5);
    }

    private void onAccStopped(boolean success) {
        AppUtil.trackEventWithParam(context, "stop_acc", "result", Boolean.toString(success));

        handler.removeCallbacks(recordStartTask);
        handler.removeCallbacks(recordWhileTask);
        // Reported at once, while the speed that ends is still known: stopAcc clears it next.
        recordStopTask.run();
    }

    /**
     * Sends the value and runs the start or stop bookkeeping; a failed write only schedules a
     * reconnect, so this call never waits for the connection.
     */
    private boolean sendAccValue(int value) {
        boolean success = writeValueToServer(value);
        if (!success) {
            connectAsync();
        }

        // 1000 is the stop value, so for example sendAccValue(1000) runs the stop report while
        // 1500 counts as a start.
        if (value == 1000) {
            onAccStopped(success);
        } else {
            onAccStarted(success);
        }

        return success;
    }

    /**
     * Returns true once the bytes are written; there is no reply from the server to confirm that
     * they were applied.
     */
    private boolean writeValueToServer(int value) {
        if (socket != null && socket.isConnected()) {
            try {
                Log.d(TAG, "[sendValueToServer] v = " + value);
                OutputStream os = socket.getOutputStream();
                // The server reads one decimal value per line, for example "1500\n".
                String s = value + "\n";
                os.write(s.getBytes());
                return true;
            } catch (Throwable ex) {
                Log.e(TAG, "[sendValueToServer] ex = " + ex.getMessage());
                // A broken socket is dropped, so that connectAsync connects again.
                IOUtil.close(socket);
                socket = null;
                return false;
            }
        } else {
            Log.e(TAG, "[sendValueToServer] not ready");
            return false;
        }
    }

    /**
     * The message is the host app name followed by one of four strings, chosen by stop versus
     * start and by success.
     */
    private void showAccToast(boolean stop, boolean success) {
        Resources resource = AccPlugin.getInstance().getResource();

        final String title;
        if (success) {
            if (stop) {
                title = PkgUtil.getHostAppName(context) + " " + resource.getString(R.string.turn_stop_succ);
            } else {
                title = PkgUtil.getHostAppName(context) + " " + resource.getString(R.string.fake_stop_succ);
            }
        } else {
            if (stop) {
                title = PkgUtil.getHostAppName(context) + " " + resource.getString(R.string.turn_failed);
            } else {
                title = PkgUtil.getHostAppName(context) + " " + resource.getString(R.string.fake_failed);
            }
        }

        // Posting with zero delay moves the toast onto the main looper even when the caller is on
        // another thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Blocks for up to about five seconds across five attempts one second apart, so it is only
     * called from the thread started by connectAsync.
     */
    private LocalSocket connectSocket() {
        // The name ties the server to this process, for example "com.example.game.4321" for
        // process id 4321.
        String socketName = context.getPackageName() + "." + android.os.Process.myPid();
        Log.d(TAG, "[doConnect] socketName = " + socketName);
        LocalSocket socket = null;
        // Each attempt uses a new LocalSocket; one that did not connect is closed before the
        // pause.
        for (int i = 0; i < 5; i++) {
            socket = null;

            try {
                socket = new LocalSocket();
                LocalSocketAddress endpoint = new LocalSocketAddress(socketName);
                socket.connect(endpoint);
            } catch (Throwable ex) {
                // ignore
            }

            if (socket != null && socket.isConnected()) {
                return socket;
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable ex) {
                    // ignore
                }
            }

            try {
                Thread.sleep(1000);
            } catch (Throwable ex) {
                // ignore
            }
        }

        return null;
    }

    /**
     * Announces a start to the companion; status 1 is used by resumeAcc and status 2 by startAcc's
     * ad path, and replies reach the messenger with the same status in arg2.
     */
    private void sendAccEvent(int status) {
        // On the newer runtime a broadcast is enough; on the legacy runtime an activity is started
        // so the event and the messenger binder can travel in a Bundle.
        if (!AppUtil.isLegacyRuntime(context)) {
            try {
                Intent intent = new Intent("com.x8.2ndos.action.APP_ACC_EVENT");
                intent.putExtra("pkgname", context.getPackageName());
                intent.putExtra("appname", PkgUtil.getHostAppName(context));
                intent.putExtra("orientation", context.getResources().getConfiguration().orientation);
                intent.putExtra("speed", accSpeed);
                intent.putExtra("status", status);
                intent.putExtra("times", getClickedCount());
                context.sendBroadcast(intent);
            } catch (Throwable t) {
                t.printStackTrace();
                AppUtil.trackEventWithParam(context, "start_acc_ex1", "error",
                        t.getClass().getSimpleName() + "|" + t.getMessage());

                // If the event cannot be delivered, acceleration is stopped and reported as a dead
                // server, since no outcome will arrive.
                accActive = !sendAccValue(1000);
                Toast.makeText(AccPlugin.getInstance().getAppContext(),
                        AccPlugin.getInstance().getResource().getString(R.string.server_died), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                AppAccEvent event = new AppAccEvent(context.getPackageName(), PkgUtil.getHostAppName(context), context.getResources().getConfiguration().orientation, accSpeed, status, getClickedCount());
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.elnenex.ds", "com.elnenex.ad.AdStubActivity"));
                Bundle bundle = new Bundle();
                bundle.putParcelable("acc_event", event);
                IBinder binder = messenger.getBinder();
                // Bundle.putBinder exists only from API 18, so older devices get the event without
                // a binder to reply to.
                if (binder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    bundle.putBinder("messenger", binder);
                }
                intent.putExtras(bundle);

                Activity activity = AccPlugin.getInstance().getCurrentActivity();
                // Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, so it is
                // added only when no current activity is known.
                if (activity != null) {
                    activity.startActivity(intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                AppUtil.trackEventWithParam(context, "start_acc_ex2", "error",
                        t.getClass().getSimpleName() + "|" + t.getMessage());

                accActive = !sendAccValue(1000);
                Toast.makeText(AccPlugin.getInstance().getAppContext(),
                        AccPlugin.getInstance().getResource().getString(R.string.server_died), Toast.LENGTH_SHORT).show();
            }
        }

        // The count grows after every attempt, including failed ones, and the event carried the
        // value from before this increment.
        incrementClickedCount();
    }

    /**
     * Same delivery as sendAccEvent but with status 0 and no click counting; if delivery fails,
     * the stop outcome toast is shown right away.
     */
    private void sendStopEvent() {
        if (!AppUtil.isLegacyRuntime(context)) {
            try {
                Intent intent = new Intent("com.x8.2ndos.action.APP_ACC_EVENT");
                intent.putExtra("pkgname", context.getPackageName());
                intent.putExtra("appname", PkgUtil.getHostAppName(context));
                intent.putExtra("orientation", context.getResources().getConfiguration().orientation);
                intent.putExtra("speed", accSpeed);
                intent.putExtra("status", 0);
                intent.putExtra("times", getClickedCount());
                context.sendBroadcast(intent);
            } catch (Throwable t) {
                t.printStackTrace();
                AppUtil.trackEventWithParam(context, "stop_acc_ex1", "error",
                        t.getClass().getSimpleName() + "|" + t.getMessage());

                showAccToast(true, !accActive);
            }
        } else {
            try {
                AppAccEvent event = new AppAccEvent(context.getPackageName(), PkgUtil.getHostAppName(context), context.getResources().getConfiguration().orientation, accSpeed, 0, getClickedCount());
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.elnenex.ds", "com.elnenex.ad.AdStubActivity"));
                Bundle bundle = new Bundle();
                bundle.putParcelable("acc_event", event);
                IBinder binder = messenger.getBinder();
                if (binder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    bundle.putBinder("messenger", binder);
                }
                intent.putExtras(bundle);

                Activity activity = AccPlugin.getInstance().getCurrentActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                AppUtil.trackEventWithParam(context, "stop_acc_ex2", "error",
                        t.getClass().getSimpleName() + "|" + t.getMessage());

                showAccToast(true, !accActive);
            }
        }
    }

    /**
     * Returns 0 before the first start event has been counted.
     */
    private int getClickedCount() {
        return context.getSharedPreferences("x8_misc", Context.MODE_PRIVATE).getInt("acc_clicked_count", 0);
    }

    /**
     * Throws rather than creating an instance, because construction needs the Context given to
     * init.
     */
    public static AccManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call init first!!!");
        }

        return instance;
    }

    /**
     * Timers run in the order startAcc and stopAcc call them: start stamps the time, while may
     * report once, and stop reports and clears it.
     */
    private Runnable recordStartTask = new Runnable() {
        @Override
        public void run() {
            accStartTime = SystemClock.uptimeMillis();
        }
    };

    /**
     * Reports the finished run with final set true and clears the start time, so a second stop in
     * a row reports nothing.
     */
    private Runnable recordStopTask = new Runnable() {
        @Override
        public void run() {
            if (accStartTime == 0) {
                return;
            }

            // Whole seconds, truncated: a run of 90500 ms reports 90. uptimeMillis does not
            // advance during deep sleep.
            long duration = (SystemClock.uptimeMillis() - accStartTime) / 1000;
            String accValue = formatAccValue();
            PluginModel.getInstance().sendReport(accValue, duration, true);
            Log.d(TAG, String.format("[ACC_STOP] accValue = %s, duration = %d", accValue, duration));

            accStartTime = 0;
        }
    };

    /**
     * Mid-run report with final set false; the start time is kept, so the stop report still
     * measures from the start.
     */
    private Runnable recordWhileTask = new Runnable() {
        @Override
        public void run() {
            if (accStartTime == 0) {
                return;
            }

            long duration = (SystemClock.uptimeMillis() - accStartTime) / 1000;
            String accValue = formatAccValue();
            PluginModel.getInstance().sendReport(accValue, duration, false);
            Log.d(TAG, String.format("[ACC_WHILE] accValue = %s, duration = %d", accValue, duration));
        }
    };

    /**
     * Formats the scale with one decimal in the default locale: 2.0 gives "2.0", -0.5 gives
     * "-0.5", and both 0.0 and -0.0 give "0". NaN matches no branch and yields an empty string.
     */
    private String formatAccValue() {
        String accValue = "";
        if (Math.abs(accScale) == 0) {
            accValue = "0";
        } else if (accScale > 0) {
            accValue = String.format("%.1f", accScale);
        } else if (accScale < 0) {
            accValue = "-" + String.format("%.1f", Math.abs(accScale));
        }
        return accValue;
    }

    /**
     * The read and the write are separate steps; commit writes to disk before it returns.
     */
    private void incrementClickedCount() {
        SharedPreferences sp = context.getSharedPreferences("x8_misc", Context.MODE_PRIVATE);
        int clicked = sp.getInt("acc_clicked_count", 0);
        clicked += 1;
        sp.edit().putInt("acc_clicked_count", clicked).commit();
    }

    /**
     * A second call throws, so an existing singleton is never replaced.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("You should call init only onece!!!");
        }

        instance = new AccManager(context);
    }

    /**
     * The stop write comes first, then the companion is told with status 0, and its reply shows
     * the stop toast.
     */
    public void stopAndReport() {
        accActive = !sendAccValue(1000);
        sendStopEvent();
    }

    /**
     * Registration errors are only logged, leaving the messenger as the only result path.
     */
    public void registerAdReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.x8.2ndos.action.ACC_AD_RESULT");
            context.registerReceiver(adResultReceiver, intentFilter);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Resends the speed currently held in accSpeed and announces it with status 1, without the
     * reward checks in startAcc.
     */
    public void resumeAcc() {
        accActive = sendAccValue(accSpeed);
        sendAccEvent(1);
    }

    /**
     * Each value is committed separately, and the scale is narrowed to float: 1.1 reads back from
     * getScale as about 1.100000023841858.
     */
    public void saveSpeed(int speed, double scale) {
        context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE).edit().putInt("speed", speed).commit();
        context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE).edit().putFloat("scale", (float) scale).commit();
    }

    /**
     * Stored with the speed settings; isShowAccTips reads it back.
     */
    public void setShowAccTips(boolean show) {
        context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE).edit().putBoolean("show_acc_tips", show).commit();
    }

    /**
     * The speed is written before deciding whether an ad is needed; if the ad path later returns
     * ret 0 or 2, the handler stops it again.
     */
    public void startAcc(int speed, double scale) {
        // accSpeed and accScale are still the old values here, but the report that reads the scale
        // runs later, so it sees the new one.
        accActive = sendAccValue(speed);
        accSpeed = speed;
        accScale = scale;

        // A first-time user is confirmed without a reward and marked not new, so this branch runs
        // at most once per user.
        if (AccRewardManager.getInstance().isAccRewardEnabled() && AccRewardManager.getInstance().isNewAccUser()) {
            Log.d(TAG, "[startAcc] new user");
            AccRewardManager.getInstance().markNotNewUser();
            AccRewardManager.getInstance().confirmAcc(true, false);
            showAccToast(false, accActive);
        } else if (AccRewardManager.getInstance().isAccRewardEnabled() && !AccRewardManager.getInstance().hasNoTime()) {
            Log.d(TAG, "[startAcc] have time");
            AccRewardManager.getInstance().confirmAcc(false, false);
            showAccToast(false, accActive);
        } else {
            // With no free time left, status 2 asks the companion to play an ad, and the handler
            // confirms or stops the run depending on the result.
            Log.d(TAG, "[startAcc] play ad");
            sendAccEvent(2);
            AppUtil.trackEvent(context, "start_play_reward_ads");
        }
    }

    /**
     * Stops without telling the companion, unlike stopAndReport.
     */
    public void stopAcc() {
        Log.d(TAG, "[stopAcc]");
        accActive = !sendAccValue(1000);
        // Restoring the stop value and a zero scale makes later reports show "0" until startAcc
        // sets them again.
        accSpeed = 1000;
        accScale = 0;
    }

    /**
     * Returns at once; the connection appears later in socket, or stays null after five failed
     * attempts.
     */
    public void connectAsync() {
        // The connecting flag keeps only one connect thread alive at a time, and a live socket
        // skips reconnecting.
        if (socket == null && !connecting) {
            connecting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    socket = connectSocket();
                    connecting = false;
                    Log.d(TAG, "[connect] " + (socket != null ? " succeed" : " failed"));
                }
            }).start();
        }
    }

    /**
     * Returns 0 when no speed has been saved.
     */
    public int getSpeed() {
        return context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE).getInt("speed", 0);
    }

    /**
     * Returns the float saved by saveSpeed widened to double, or 0 when none was saved.
     */
    public double getScale() {
        return context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE).getFloat("scale", 0);
    }

    /**
     * Defaults to true, so tips show until setShowAccTips(false) is stored.
     */
    public boolean isShowAccTips() {
        return context.getSharedPreferences("x8_user_speed", Context.MODE_PRIVATE).getBoolean("show_acc_tips", true);
    }

    /**
     * Reflects the last socket write result and handler updates, not a query to the server.
     */
    public boolean isAccActive() {
        return accActive;
    }
}
