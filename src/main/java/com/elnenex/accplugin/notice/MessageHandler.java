/*
 * Runs PluginModel's background jobs one message at a time on the single worker looper; each what
 * code performs one blocking network call and writes its result into the owner's fields. Code 100
 * refreshes notices and releases listeners queued before that finished, 101 and 102 refresh the
 * enabled flag and acc value, 103 answers or queues a listener, and 104 uploads a statistic.
 * Answers to listeners always leave through owner.dispatch.
 */
package com.elnenex.accplugin.notice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.elnenex.accplugin.util.ApiClient;
import com.elnenex.accplugin.util.DeviceInfo;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageHandler extends Handler {

    final PluginModel owner;

    MessageHandler(PluginModel owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // 请求远程公告，获取成功时更新缓存中的公告数据
                List<NoticeItem> remoteNotices = NoticeApi.fetchNotices(owner.appContext);
                if (ApiClient.isEmpty(remoteNotices)) {
                    Log.e("PluginModel", "[doPullSdkNotice] fetch data failed!");
                } else {
                    // An empty or failed fetch keeps the previously cached list instead of wiping
                    // it.
                    owner.notices = remoteNotices;
                }
                // This is set even when the fetch fails, so later 103 requests are answered at
                // once (possibly with null) instead of waiting forever.
                owner.noticesLoaded = true;

                // 通知等待中的监听者（在主线程回调）
                if (!ApiClient.isEmpty(owner.pendingListeners)) {
                    // One pick is shared by every queued listener, so they all receive the same
                    // notice and its pick time is recorded once.
                    NoticeItem picked = owner.pickNotice();
                    for (NoticeListener listener : owner.pendingListeners) {
                        owner.dispatch(listener, picked);
                    }
                    // The queue is cleared after dispatching, so a later 100 message does not
                    // notify the same listeners again.
                    owner.pendingListeners.clear();
                }

                return;
            }
            case 101: {
                try {
                    // fetchStatus returns false on its own errors, so a failed request turns the
                    // flag off rather than keeping the old value.
                    owner.enabled = NoticeApi.fetchStatus(owner.appContext);
                } catch (Throwable e) {
                    Log.e("PluginModel", "[doPullShutdownStatus] fetch data failed!");
                }

                return;
            }
            case 102: {
                try {
                    owner.accValue = NoticeApi.fetchAccValue(owner.appContext);
                } catch (Throwable e) {
                    Log.e("PluginModel", "[doPullAccValue] fetch data failed!");
                }

                return;
            }
            case 103: {
                NoticeListener listener = (NoticeListener) msg.obj;
                // Until a 100 message has completed, listeners wait in pendingListeners; null and
                // duplicate listeners are not queued.
                if (!owner.noticesLoaded) {
                    if (listener != null && !owner.pendingListeners.contains(listener)) {
                        owner.pendingListeners.add(listener);
                    }
                } else {
                    NoticeItem notice = owner.pickNotice();    // 根据过滤条件，获取一条符合条件的公告
                    owner.dispatch(listener, notice);
                }
                return;
            }
            case 104: {
                // 上报加速统计数据
                Object[] parts = (Object[]) msg.obj;
                String accValue = (String) parts[0];
                // The unboxing depends on reportAccStat packing the array as String, Long,
                // Boolean, in that order.
                long duration = (Long) parts[1];
                boolean isEnd = (Boolean) parts[2];
                Context context = owner.appContext;
                try {
                    DeviceInfo deviceInfo = ApiClient.getDeviceInfo(context);
                    long nowtime = System.currentTimeMillis() / 1000;
                    JSONObject payload = new JSONObject();
                    payload.put("head", ApiClient.buildHead(deviceInfo));
                    payload.put("time", nowtime);
                    JSONObject body = new JSONObject();
                    body.put("accValue", accValue);
                    body.put("duration", duration);
                    body.put("isEnd", isEnd ? 1 : 0);
                    payload.put("body", body);
                    Log.d("ServerApi",
                            ApiClient.request("https://api.service.example/api/accstat/",
                            new String(Base64.encode(payload.toString().getBytes(), Base64.DEFAULT))));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return;
            }
        }
    }

}
