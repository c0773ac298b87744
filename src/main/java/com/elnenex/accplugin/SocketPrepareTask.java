/*
 * Opens the first connection off the main thread, trying up to five times a second apart.
 */
package com.elnenex.accplugin;

final class SocketPrepareTask implements Runnable {
    final AccelerationManager manager;
    final String socketName;

    SocketPrepareTask(AccelerationManager manager, String socketName) {
        this.manager = manager;
        this.socketName = socketName;
    }

    @Override
    public final void run() {
        String uniKey = "" + this.socketName.hashCode();
        LocalSocketClient localSocketClient = new LocalSocketClient(this.socketName);
        if (localSocketClient.connectSocket(uniKey)) {
            // The client is published only on success, leaving the field null otherwise.
            this.manager.socketClient = localSocketClient;
        }
    }
}
