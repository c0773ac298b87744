/*
 * Re-enters MtaManager.resume when the handler runs it, so a resume issued during a bind is
 * checked again after the delay.
 */
package com.elnenex.accplugin.mta;

final class ResumeRunnable implements Runnable {
    final MtaManager manager;

    ResumeRunnable(MtaManager mtaManager) {
        this.manager = mtaManager;
    }

    @Override
    public final void run() {
        manager.resume();
    }

}
