/*
 * Re-enters MtaManager.start when the handler runs it, so a start issued during a bind is checked
 * again after the delay.
 */
package com.elnenex.accplugin.mta;

final class StartRunnable implements Runnable {

    final MtaManager manager;

    StartRunnable(MtaManager mtaManager) {
        this.manager = mtaManager;
    }


    @Override
    public final void run() {
        this.manager.start();
    }

}
