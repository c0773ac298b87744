/*
 * Fetches per-device data from ServerApi (notices to show, a shutdown flag, an acceleration value
 * object, ad config) and sends usage reports. Public calls only post messages or runnables to one
 * shared worker HandlerThread, so all fetching and the notice and pending-listener lists are
 * handled serially there. Listener callbacks are posted to the main thread. Listeners that ask for
 * a notice before the first pull completes are parked and answered together once doPullSdkNotice
 * has run. A pull waits for a working connection by re-checking every five seconds.
 */
package com.elnenex.accplugin.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnenex.plugin.client.ClientInfo;
import com.elnenex.plugin.utils.FLog;
import com.elnenex.plugin.utils.HttpUtil;
import com.elnenex.plugin.utils.MiscUtil;
import com.elnenex.plugin.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class PluginModel {
    public interface NoticeListener {
        void onNotice(ServerApi.SdkNotice notice);
    }


    /**
     * Message codes understood by workHandler.
     */
    private final static int MSG_PULL_DATA = 100;
    private final static int MSG_LISTEN = 101;
    private final static int MSG_REPORT = 102;
    private final static int MSG_CHECK_NETWORK = 103;
    /**
     * Static, so every instance shares one worker thread; it is started in the static block below.
     */
    private static final HandlerThread workerThread = new HandlerThread("PluginModel");

    private static PluginModel instance;
    private final Context                context;
    /**
     * Listeners that asked before sdkDataReady; read and written only on the worker thread.
     */
    private List<NoticeListener> pendingListeners;
    private List<ServerApi.SdkNotice>       notices;
    private final ServerApi               fetcher;
    /**
     * Becomes true after the first notice pull, whether or not it succeeded, and stays true.
     */
    private volatile boolean        sdkDataReady;
    private volatile boolean        shutdownStatus;
    private volatile JSONObject     accValueData;
    private final Handler           mainHandler;
    private volatile long           installTime;
    /**
     * Set when a pull was deferred for lack of network; MSG_CHECK_NETWORK reissues the pull only
     * while it is set.
     */
    private volatile boolean networkRetryPending;

    /**
     * Runs on workerThread, so each case completes before the next message starts.
     */
    private final Handler workHandler = new Handler(workerThread.getLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_LISTEN: {
                    NoticeListener listener = (NoticeListener) message.obj;
                    dispatch(listener);
                    break;
                }
                case MSG_PULL_DATA: {
                    // If the connectivity probe fails, this pull is dropped and a check is
                    // scheduled five seconds later; that check repeats until the network answers
                    // and then sends a new MSG_PULL_DATA.
                    if (!isNetworkOk()) {
                        FLog.d("PluginModel", "[MSG_PULL_SDK_DATA] network is not ready, retry it later");
                        networkRetryPending = true;
                        workHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 5000);
                        break;
                    }
                    // Notices come first, and doPullSdkNotice answers parked listeners before the
                    // shutdown and value requests run.
                    doPullSdkNotice();
                    doPullShutdownStatus();
                    doPullAccValue();
                    break;
                }
                case MSG_REPORT: {
                    // Tuple order and the boxed types must match sendReport: String, Long, Boolean.
                    Object[] tuple = (Object[]) message.obj;
                    String accValue = (String) tuple[0];
                    long duration = (long) tuple[1];
                    boolean finished = (boolean) tuple[2];
                    handleReport(accValue, duration, finished);
                    break;
                }
                case MSG_CHECK_NETWORK: {
                    if (isNetworkOk()) {
                        FLog.d("PluginModel", "[MSG_CHECK_NETWORK] network is ready");
                        if (networkRetryPending) {
                            FLog.d("PluginModel", "[MSG_CHECK_NETWORK] pull sdk data now");
                            requestSdkData();
                        }
                    } else {
                        FLog.d("PluginModel", "[MSG_CHECK_NETWORK] network is not ready, retry it later");
                        workHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 5000);
                    }
                    break;
                }
            }
        }
    };


    static {
        // Starting at class load means getLooper, called in each instance's workHandler
        // initializer, waits on an already started thread.
        workerThread.start();
    }

    public static PluginModel getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("You should call init only onece!!!");
        }
        instance = new PluginModel(context);
    }

    private PluginModel(Context context) {
        this.notices = new ArrayList<>();
        this.pendingListeners = new ArrayList<>();
        this.context = context;
        this.fetcher = new ServerApi();
        this.mainHandler = new Handler(Looper.getMainLooper());

        loadInstallTime();
    }

    /**
     * The first run stores the current time; later runs read it back, so installTime keeps the
     * first-launch time.
     */
    private void loadInstallTime() {
        SharedPreferences sp = context.getSharedPreferences("x8_misc", Context.MODE_PRIVATE);
        long installTime = sp.getLong("install_time", 0L);
        if (installTime == 0L) {
            installTime = System.currentTimeMillis();
            sp.edit().putLong("install_time", installTime).commit();
        }
        this.installTime = installTime;
    }

    /**
     * Treats the network as usable if a GET to a fixed public URL completes without throwing; the
     * worker thread blocks for the request's duration.
     */
    private boolean isNetworkOk() {
        boolean result = false;
        try {
            HttpUtil.doHttpGet("https://www.baidu.com");
            result = true;
            FLog.d("PluginModel", "[isNetworkOK] OK");
        } catch (Throwable thr) {
            FLog.d("PluginModel", "[isNetworkOK] ex : " + thr.getClass().getSimpleName() + thr.getMessage());
        }
        return result;
    }

    private String noticeKey(ServerApi.SdkNotice notice) {
        return "sdk_notice_" + notice.noticeId + "_select";
    }

    /**
     * markNoticeShown stores the time as a decimal string; an absent or unparsable value reads as
     * 0.
     */
    private long getNoticeShownTime(ServerApi.SdkNotice notice) {
        SharedPreferences sp = context.getSharedPreferences("x8_misc", Context.MODE_PRIVATE);
        String data = sp.getString(noticeKey(notice), "");
        if (TextUtils.isEmpty(data)) {
            return 0;
        }
        try {
            return Long.valueOf(data);
        } catch (Throwable thr) {
            return 0;
        }
    }

    /**
     * Notices whose frequenceType is not 1 are held back while TimeUtil.getDaysTillNow of the
     * install time is at most 1. Type 3 is also held back while that count for its last shown time
     * is at most 1. Type 1 is never held back here.
     */
    private boolean shouldSkipNotice(ServerApi.SdkNotice n) {
        if (n.frequenceType != 1 && TimeUtil.getDaysTillNow(installTime) <= 1) {
            return true;
        }
        if (n.frequenceType == 3 && TimeUtil.getDaysTillNow(getNoticeShownTime(n)) <= 1) {
            return true;
        }
        return false;
    }

    private void markNoticeShown(ServerApi.SdkNotice notice) {
        SharedPreferences sp = context.getSharedPreferences("x8_misc", Context.MODE_PRIVATE);
        String key = noticeKey(notice);
        long ts = System.currentTimeMillis();
        sp.edit().putString(key, Long.toString(ts)).commit();
    }

    public boolean isGooglePlayChannel() {
        return "gp".equals(ClientInfo.getClientInfo(context).channel);
    }

    public boolean isShutdown() {
        return shutdownStatus;
    }

    public void sendReport(String accValue, long duration, boolean finished) {
        Message message = workHandler.obtainMessage(MSG_REPORT);
        // Autoboxing turns duration and finished into Long and Boolean, which MSG_REPORT casts
        // back.
        message.obj = new Object[]{accValue, duration, finished};
        message.sendToTarget();
    }

    public void syncAdConfigAsync() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {

                // Any failure in the sync is swallowed, so it does not propagate out of the
                // worker's message loop.
                try {
                    syncAdConfig();
                } catch (Throwable thr) {
                }
            }
        });
    }

    private void syncAdConfig() {
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        String data = sp.getString("config", "");
        long lastUpdateTs = sp.getLong("last_update_time", 0);
        long currentTs = System.currentTimeMillis();
        // An empty cache always fetches. Otherwise the age limit is "expiry" days from the cached
        // JSON, with 0 treated as 1; e.g. expiry 3 refetches after more than 259 200 000 ms. A
        // missing or unreadable "expiry" falls back to one day.
        boolean shouldFetchData = TextUtils.isEmpty(data);
        if (!shouldFetchData) {
            int expiredDays = 1;
            try {
               JSONObject config = new JSONObject(data);
               expiredDays = config.getInt("expiry");
               if (expiredDays == 0) {
                   expiredDays = 1;
               }
               shouldFetchData = (currentTs - lastUpdateTs) > expiredDays * 24L * 3600L * 1000L;
            } catch (Throwable thr) {
                thr.printStackTrace();
                shouldFetchData = (currentTs - lastUpdateTs) > 24 * 3600 * 1000;
            }
        }
        if (!shouldFetchData) {
            Log.d("PluginModel", "[syncAdConfig] no need to sync");
            return;
        }
        Log.d("PluginModel", "[syncAdConfig] fire sync");
        String config = fetcher.getAdConfig(context);
        if (TextUtils.isEmpty(config)) {
            Log.d("PluginModel", "[syncAdConfig] ignore empty config");
            return;
        }
        try {
            // Validated before saving; an empty or invalid response keeps the old config and its
            // timestamp, so the next call tries again.
            new JSONObject(config);
            sp.edit().putString("config", config).commit();
            sp.edit().putLong("last_update_time", currentTs).commit();
            Log.d("PluginModel", "[syncAdConfig] save config");
        } catch (Throwable thr) {
            thr.printStackTrace();
            Log.d("PluginModel", "[syncAdConfig] ignore bad config");
        }
    }


    public void requestSdkData() {
        workHandler.obtainMessage(MSG_PULL_DATA).sendToTarget();
    }

    public void queueListener(NoticeListener listener) {
        Message message = workHandler.obtainMessage(MSG_LISTEN);
        message.obj = listener;
        message.sendToTarget();
    }

    public JSONObject getAccValueData() {
        return accValueData;
    }

    private void addPendingListener(NoticeListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are ignored, so a listener is notified once per flush.
        if (!pendingListeners.contains(listener)) {
            pendingListeners.add(listener);
        }
    }

    /**
     * Every pending listener receives the same picked notice, which is marked shown once; the list
     * is then cleared.
     */
    private void flushPendingListeners() {
        if (MiscUtil.isEmpty(pendingListeners)) {
            return;
        }
        ServerApi.SdkNotice notice = pickNotice();
        for (NoticeListener listener : pendingListeners) {
            postNotice(listener, notice);
        }
        pendingListeners.clear();
    }

    private void dispatchNow(NoticeListener listener) {
        postNotice(listener, pickNotice());
    }

    private void postNotice(final NoticeListener listener, final ServerApi.SdkNotice notice) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onNotice(notice);
            }
        });
    }

    /**
     * Returns null when no notices were fetched or every one is filtered out, and listeners
     * receive that null. Otherwise it picks uniformly at random among the eligible notices and
     * records the show time, which feeds the type 3 check on later picks.
     */
    private ServerApi.SdkNotice pickNotice() {
        List<ServerApi.SdkNotice> validNotices = new ArrayList<>();
        for (ServerApi.SdkNotice notice: notices) {
            if (!shouldSkipNotice(notice)) {
                validNotices.add(notice);
            }
        }
        if (MiscUtil.isEmpty(validNotices)) {
            return null;
        }
        int k = new Random().nextInt(validNotices.size());
        ServerApi.SdkNotice notice = validNotices.get(k);
        markNoticeShown(notice);
        return notice;
    }

    /**
     * Before the first pull completes the listener is parked; afterwards it gets its own freshly
     * picked notice.
     */
    private void dispatch(NoticeListener listener) {
        if (!sdkDataReady) {
            addPendingListener(listener);
            return;
        }
        dispatchNow(listener);
    }

    private void doPullAccValue() {
        try {
            // On failure the previous value is kept.
            accValueData = fetcher.getAccValue(context);
        } catch (Throwable thr) {
            Log.e("PluginModel", "[doPullAccValue] fetch data failed!");
        }
    }

    private void doPullSdkNotice() {
        List<ServerApi.SdkNotice> sdkNotices = fetcher.getSdkNotices(context);
        // An empty or failed fetch keeps the notices already held.
        if (MiscUtil.isEmpty(sdkNotices)) {
            Log.e("PluginModel", "[doPullSdkNotice] fetch data failed!");
        } else {
            notices = sdkNotices;
        }
        // Marked ready even on failure, so parked listeners are not left waiting.
        sdkDataReady = true;
        flushPendingListeners();
    }

    private void doPullShutdownStatus() {
        try {
            // On failure the previous flag is kept.
            shutdownStatus = fetcher.getShutdownStatus(context);
        } catch (Throwable thr) {
            Log.e("PluginModel", "[doPullShutdownStatus] fetch data failed!");
        }
    }

    /**
     * Runs on the worker thread, in the order reports were queued.
     */
    private void handleReport(String accValue, long duration, boolean finished) {
        fetcher.reportAccStat(context, accValue, duration, finished);
    }

    public long getInstallTime() {
        return installTime;
    }
}
