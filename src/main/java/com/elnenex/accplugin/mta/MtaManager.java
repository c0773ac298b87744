/*
 * Singleton that binds to a service in its own package by intent action and forwards track, start
 * and resume calls to it. While a bind is in progress, each call re-posts itself on the main
 * thread 500 ms later, retrying until a connection callback clears the binding flag. Once bound,
 * calls go straight through the binder; with no service they are only logged. init must run
 * exactly once before getInstance.
 */
package com.elnenex.accplugin.mta;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MtaManager {

    private static MtaManager instance;
    private final Context appContext;
    private final Handler handler;
    private ServiceConnection connection = new MtaServiceConnection(this);
    /**
     * Set true when a bind starts and cleared in either connection callback; volatile so reads
     * from other threads see the latest value.
     */
    volatile boolean binding;
    /**
     * Interface from the connection; null before the first connect and after a disconnect.
     */
    IMtaManager service;
    public  static  String startAccAction = "start_acc";
    public static  String stopAccAction = "stop_acc";

    private MtaManager(Context context) {
        appContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A second init throws rather than replacing the instance; only the application context is
     * kept, so the context passed in is not held.
     */
    public static void init(Context appContext) {
        if (instance != null) throw new RuntimeException("You should call init only onece!!!");
        instance = new MtaManager(appContext);
        instance.bindService();
    }

    public synchronized static MtaManager getInstance() {
        if (instance == null) throw new RuntimeException("You must call init first!!!");
        return instance;
    }

    final void bindService() {
        binding = true;
        // Setting the package to this app's own makes the action resolve only to a service
        // declared in this app.
        Intent svc = new Intent("com.elnenex.accplugin.MTA_SERVICE");
        svc.setPackage(appContext.getPackageName());
        boolean result = appContext.bindService(svc, connection, Context.BIND_AUTO_CREATE);
        Log.d("MtaManager", "[setup] bindService service " + result);
    }

    public final void track(String value) {
        if (binding) {
            // A fresh TrackRunnable re-enters track after 500 ms, so one call keeps waiting while
            // binding is true. For example, a bind that takes 1.2 s delivers the call on the
            // attempt at 1.5 s.
            handler.postDelayed(new TrackRunnable(this, value), 500);
        } else if (service != null) {
            try {
                // A RemoteException or any other failure from the service is caught and logged, so
                // tracking never throws to the caller.
                this.service.track(value);
            } catch (Throwable th) {
                th.printStackTrace();
                Log.e("MtaManager", "[track] " + th.getMessage());
            }
        } else {
            Log.d("MtaManager", "[track] no svr");
        }
    }

    public final void resume() {
        if (binding) {
            handler.postDelayed(new ResumeRunnable(this), 500);
        } else if (service != null) {
            try {
                this.service.resumeSession();
            } catch (Throwable th) {
                th.printStackTrace();
                Log.e("MtaManager", "[onResume] " + th.getMessage());
            }
        } else {
            Log.d("MtaManager", "[onResume] no svr");
        }
    }
    public final void start() {
        if (binding) {
            handler.postDelayed(new StartRunnable(this), 500);
        } else if (service != null) {
            try {
                this.service.startSession();
            } catch (Throwable th) {
                th.printStackTrace();
                Log.e("MtaManager", "[onResume] " + th.getMessage());
            }
        } else {
            Log.d("MtaManager", "[onResume] no svr");
        }
    }
}
