/*
 * Binder handed out by MtaService that forwards remote calls to this process's MtaManager
 * singleton. Every call throws if MtaManager.init has not run, and both session methods call
 * onResume.
 */
package com.elnenex.accplugin.process.mta;

import com.elnenex.accplugin.mta.MtaManagerStub;

final class MtaBinder extends MtaManagerStub {
    final MtaService service;

    MtaBinder(MtaService service) {
        this.service = service;
    }

    @Override
    public final void track(String event) {
        MtaManager.getInstance().trackEvent(event);
    }

    @Override
    public final void startSession() {
        MtaManager.getInstance().onResume();
    }

    @Override
    public final void resumeSession() {
        MtaManager.getInstance().onResume();
    }
}
