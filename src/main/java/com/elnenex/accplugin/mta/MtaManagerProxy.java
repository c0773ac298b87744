/*
 * Sends each IMtaManager call as one synchronous binder transaction to the remote object. The
 * transaction code picks the method, and the interface token is always the first entry of the
 * parcel.
 */
package com.elnenex.accplugin.mta;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IMtaManager for a service in another process: writes the descriptor and the
 * arguments that MtaManagerStub reads, with its codes (track 1, startSession 2, resumeSession 3).
 */
final class MtaManagerProxy implements IMtaManager {
    private final IBinder remote;

    MtaManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void track(String value) throws RemoteException {
        call(1, value);
    }

    @Override
    public void startSession() throws RemoteException {
        call(2, null);
    }

    @Override
    public void resumeSession() throws RemoteException {
        call(3, null);
    }

    private void call(int code, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Both parcels are recycled in finally, so a failed transact still returns them to the
        // pool.
        try {
            data.writeInterfaceToken("com.elnenex.accplugin.mta.IMtaManager");
            // Only track carries an argument; the session calls send the token alone.
            if (code == 1) {
                data.writeString(value);
            }
            // Flag 0 makes the call wait for the reply.
            remote.transact(code, data, reply, 0);
            // Rethrows here any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
