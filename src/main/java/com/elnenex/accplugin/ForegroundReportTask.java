/*
 * Posted by stopTiming to report the scale text and the whole seconds since startUptime with the
 * flag true, then close the session by zeroing startUptime.
 */
package com.elnenex.accplugin;

import android.os.SystemClock;

import com.elnenex.accplugin.notice.PluginModel;

final class ForegroundReportTask implements Runnable {
    final AccelerationManager manager;

    ForegroundReportTask(AccelerationManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (this.manager.startUptime == 0) {
            return;
        }
        // Integer division truncates: 5999 ms gives 5 seconds.
        long duration = (SystemClock.uptimeMillis() - this.manager.startUptime) / 1000;
        PluginModel.getInstance().reportAccStat(this.manager.getScaleText(), duration, true);
        this.manager.startUptime = 0L;
    }
}
