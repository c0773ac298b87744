/*
 * Reconnects on a worker thread after a failed write. It installs a new client, connects, writes
 * the speed again, and then uses paused to choose between stopping and starting timing, with a
 * matching success toast. If the connection fails, paused picks either the stop-failed or the
 * acceleration-failed message.
 */
package com.elnenex.accplugin;

final class SocketConnectTask implements Runnable {
    final AccelerationManager manager;
    final int speed;
    final String socketName;

    SocketConnectTask(AccelerationManager manager, String socketName, int speed) {
        this.manager = manager;
        this.socketName = socketName;
        this.speed = speed;
    }

    @Override
    public final void run() {
        // The address is the decimal String.hashCode of the name, the same scheme
        // SocketPrepareTask uses; for example, "abc" gives "96354".
        String uniKey = "" + this.socketName.hashCode();
        // The client is replaced before connecting, so the manager keeps this new client even if
        // every attempt fails.
        this.manager.socketClient = new LocalSocketClient(this.socketName);
        if (this.manager.socketClient.connectSocket(uniKey)) {
            this.manager.socketClient.writeSpeed(this.speed);
            if (this.manager.paused) {
                this.manager.stopTiming();
                this.manager.showToast(this.manager.getPrefix() + " " + ResourceHolder.getInstance().getString(R.string.turn_stop_succ));
                return;
            }
            this.manager.startTiming();
            this.manager.showToast(this.manager.getPrefix() + " " + ResourceHolder.getInstance().getString(R.string.acc_succeeded));
        } else if (this.manager.paused) {
            this.manager.showToast(this.manager.getPrefix() + " " + ResourceHolder.getInstance().getString(R.string.turn_failed));
        } else {
            this.manager.showToast(this.manager.getPrefix() + " " + ResourceHolder.getInstance().getString(R.string.acc_failed));
        }
    }
}
