/*
 * Bound service that initialises MtaManager with the Application when created. It returns the one
 * MtaBinder built in its constructor to every client that binds.
 */
package com.elnenex.accplugin.process.mta;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MtaService extends Service {
    private Binder binder;

    public MtaService() {
        binder = new MtaBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MtaManager.init(getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
