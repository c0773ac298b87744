/*
 * Stamps startUptime with the current uptime milliseconds; startTiming posts it, and both report
 * tasks measure from that value.
 */
package com.elnenex.accplugin;

import android.os.SystemClock;

final class StartTimeTask implements Runnable {
    final AccelerationManager manager;

    StartTimeTask(AccelerationManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.startUptime = SystemClock.uptimeMillis();
    }
}
