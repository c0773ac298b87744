/*
 * Stores the service's interface on MtaManager and clears its binding flag, which lets queued
 * retry runnables go through. On disconnect it drops the service and starts a new bind.
 */
package com.elnenex.accplugin.mta;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class MtaServiceConnection implements ServiceConnection {

    final MtaManager manager;

    MtaServiceConnection(MtaManager mtaManager) {
        this.manager = mtaManager;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d("MtaManager", "[onServiceConnected] " + componentName);
        // The service is set before binding is cleared, so a retry that sees binding false also
        // finds the service.
        this.manager.service = MtaManagerStub.asInterface(iBinder);
        this.manager.binding = false;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        Log.d("MtaManager", "[onServiceDisconnected] " + componentName);
        this.manager.service = null;
        this.manager.binding = false;
        // Rebinding sets binding true again, so calls made in the meantime are queued for retry
        // rather than logged as having no service.
        this.manager.bindService();
    }

}
