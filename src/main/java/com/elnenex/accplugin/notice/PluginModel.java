/*
 * Singleton cache of remote notices, the enabled flag and the acc value. Public calls only post
 * messages to a MessageHandler on one shared background HandlerThread, which does the network work
 * and writes back the package-private fields. Listener results return to the main thread through
 * dispatch. init must run once before getInstance, and the first install time is kept in
 * preferences so that notice eligibility can depend on install age.
 */
package com.elnenex.accplugin.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnenex.accplugin.util.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

// Data Model，存储、读取缓存，请求远程数据（在后台线程中请求远程数据，获取到数据刷新自己缓存数据，回到主线程通知监听者）
public final class PluginModel {

    private static PluginModel instance;

    /**
     * Started in the static initializer so its looper exists before any instance builds its
     * handler; this one thread handles all messages in the order they were sent.
     */
    private static final HandlerThread workerThread = new HandlerThread("PluginModel");
    static {
        workerThread.start();
    }
    private final Handler handler = new MessageHandler(this, workerThread.getLooper());

    List<NoticeItem> notices = new ArrayList<NoticeItem>();
    volatile boolean noticesLoaded;
    List<NoticeListener> pendingListeners = new ArrayList<NoticeListener>();

    /**
     * Written on the worker thread and read by the getters on any thread, which is why it is
     * volatile.
     */
    volatile boolean enabled;

    volatile JSONObject accValue;

    public static boolean isTestMode() {
        return false;
    }

    final Context appContext;
    private final Handler mainHandler;
    private final NoticeApi store;
    private volatile long installTime;

    private PluginModel(Context context) {
        this.appContext = context.getApplicationContext();
        this.store = new NoticeApi();
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Stored only on the first construction; later launches reuse the saved value, and 0 means
        // nothing has been saved yet.
        SharedPreferences pref = appContext.getSharedPreferences("x8_misc", Context.MODE_PRIVATE);
        long t = pref.getLong("install_time", 0);
        if (t == 0) {
            t = System.currentTimeMillis();
            pref.edit().putLong("install_time", t).commit();
        }
        this.installTime = t;
    }

    public static void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("You should call init only onece!!!");
        }
        instance = new PluginModel(context);
    }

    public static PluginModel getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return instance;
    }

    public final void refreshAll() {
        // Queued in this order, so the notice list refreshes before the status and the acc value,
        // and each runs after any earlier messages.
        handler.obtainMessage(100).sendToTarget();
        handler.obtainMessage(101).sendToTarget();
        handler.obtainMessage(102).sendToTarget();
    }

    public final void reportAccStat(String accValue, long duration, boolean isEnd) {
        Message appMessage = handler.obtainMessage(104);
        appMessage.obj = new Object[]{accValue, duration, isEnd};
        appMessage.sendToTarget();
    }

    public final void notifyWhenReady(NoticeListener listener) {
        Message appMessage = handler.obtainMessage(103);
        appMessage.obj = listener;
        appMessage.sendToTarget();
    }

    // 随机获取一条可以获取的公告
    final NoticeItem pickNotice() {
        // 排除掉不符合频率条件的公告，剩下满足条件的公告
        boolean installOk, showOk;
        List<NoticeItem> candidates = new ArrayList<NoticeItem>();
        for (NoticeItem notice : this.notices) {
            // Example: a notice of type 2 is skipped until daysSince(installTime) exceeds 1; a
            // notice of type 3 must also be more than 1 day past its last pick.
            installOk = (notice.frequenceType == 1 || ApiClient.daysSince(installTime) > 1);   // frequenceType=1 不受安装时间限制
            showOk = (notice.frequenceType != 3 || ApiClient.daysSince(lastShownTime(notice)) > 1);   // frequenceType=3 时根据上次抽中的时间判断间隔

            if (installOk && showOk) {
                candidates.add(notice);
            }
        }

        // Returns null when nothing qualifies, and dispatch passes that null straight to the
        // listeners.
        if (ApiClient.isEmpty(candidates)) {
            return null;
        }

        // 从满足条件中随机抽出一个公告，记录抽中时间戳，并返回
        NoticeItem notice = candidates.get(new Random().nextInt(candidates.size()));
        // The pick time is saved as a decimal string that lastShownTime reads back; commit writes
        // synchronously on the worker thread.
        SharedPreferences pref = appContext.getSharedPreferences("x8_misc", Context.MODE_PRIVATE);
        String k = noticeKey(notice);
        long now = System.currentTimeMillis();
        pref.edit().putString(k, Long.toString(now)).commit();
        return notice;
    }

    // 读取上次抽中的时间戳
    private long lastShownTime(NoticeItem notice) {
        SharedPreferences pref = appContext.getSharedPreferences("x8_misc", Context.MODE_PRIVATE);
        String v = pref.getString(noticeKey(notice), "");
        // A notice that has never been picked reads as 0, so daysSince receives the epoch as its
        // last pick.
        if (TextUtils.isEmpty(v)) {
            return 0;
        }
        try {
            return Long.valueOf(v);
        } catch (Throwable ex) {
            return 0;
        }
    }

    private static String noticeKey(NoticeItem notice) {
        // Each notice id gets its own key, for example id 7 gives sdk_notice_7_select, so notices
        // sharing an id share their pick history.
        return "sdk_notice_" + notice.id + "_select";
    }

    // 在主线程回调监听者
    final void dispatch(NoticeListener listener, NoticeItem data) {
        this.mainHandler.post(new DispatchTask(this, listener, data));
    }

    public final long getInstallTime() { return installTime; }
    public final boolean isEnabled() { return enabled; }
    public final JSONObject getAccValue() { return accValue; }

}
