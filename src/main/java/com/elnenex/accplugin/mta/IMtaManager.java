/*
 * Binder interface that MtaManager calls through: track one string value, or start or resume a
 * session, each of which may fail with RemoteException.
 */
package com.elnenex.accplugin.mta;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMtaManager extends IInterface {

    public abstract void track(String value) throws RemoteException;

    public abstract void resumeSession() throws RemoteException;

    public abstract void startSession() throws RemoteException;

}
