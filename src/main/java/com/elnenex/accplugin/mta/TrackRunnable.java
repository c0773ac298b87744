/*
 * Carries one tracked value across the delay and passes it back to MtaManager.track when the
 * handler runs it.
 */
package com.elnenex.accplugin.mta;

final class TrackRunnable implements Runnable {

	final MtaManager manager;
	final String event;

	TrackRunnable(MtaManager mtaManager, String eventName) {
		this.manager = mtaManager;
		this.event = eventName;
	}

	@Override
	public final void run() {
		this.manager.track(this.event);
	}

}
