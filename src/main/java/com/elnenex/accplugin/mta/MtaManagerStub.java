/*
 * Server side of the IMtaManager binder: a subclass implements the three methods. onTransact
 * unmarshals each incoming call by code, checks the interface token, runs the method and writes an
 * empty success reply. asInterface goes the other way, giving callers the local object when the
 * binder is in the same process and a MtaManagerProxy wrapper otherwise.
 */
package com.elnenex.accplugin.mta;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MtaManagerStub extends Binder implements IMtaManager {

    public MtaManagerStub() {
        // Registers this object under the descriptor, so queryLocalInterface finds it for callers
        // in the same process.
        this.attachInterface(this, "com.elnenex.accplugin.mta.IMtaManager");
    }

    public static IMtaManager asInterface(IBinder obj) {
        // A null binder maps to a null interface.
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.elnenex.accplugin.mta.IMtaManager");
        if ((iin != null) && (iin instanceof IMtaManager)) {
            return (IMtaManager) iin;
        }
        return new MtaManagerProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Replies with the descriptor, so remote callers can check which interface they hold.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.elnenex.accplugin.mta.IMtaManager");
                return true;
            }
            // Codes 1, 2 and 3 map to track, startSession and resumeSession. The sending side must
            // use the same numbers and write the descriptor first, or enforceInterface throws.
            case 1: {
                data.enforceInterface("com.elnenex.accplugin.mta.IMtaManager");
                this.track(data.readString());
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface("com.elnenex.accplugin.mta.IMtaManager");
                this.startSession();
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface("com.elnenex.accplugin.mta.IMtaManager");
                this.resumeSession();
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
