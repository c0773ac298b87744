/*
 * Runs five minutes after timing starts and reports the scale text and the whole seconds since
 * startUptime with the flag false, leaving the session open.
 */
package com.elnenex.accplugin;

import android.os.SystemClock;

import com.elnenex.accplugin.notice.PluginModel;

final class BackgroundReportTask implements Runnable {
    final AccelerationManager manager;

    BackgroundReportTask(AccelerationManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Zero means timing was stopped or never began.
        if (this.manager.startUptime == 0) {
            return;
        }
        long duration = (SystemClock.uptimeMillis() - this.manager.startUptime) / 1000;
        PluginModel.getInstance().reportAccStat(this.manager.getScaleText(), duration, false);
    }
}
