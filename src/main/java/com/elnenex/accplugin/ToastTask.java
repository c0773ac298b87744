/*
 * Shows its message as a short toast with the manager's context. AccelerationManager.showToast
 * posts it, so worker threads can trigger toasts.
 */
package com.elnenex.accplugin;

import android.widget.Toast;

final class ToastTask implements Runnable {
    final String message;
    final AccelerationManager manager;

    ToastTask(AccelerationManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public final void run() {
        // Runs on the main looper.
        Toast.makeText(this.manager.context, this.message, Toast.LENGTH_SHORT).show();
    }
}
