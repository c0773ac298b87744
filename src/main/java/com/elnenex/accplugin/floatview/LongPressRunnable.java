/*
 * Runs one step of the repeat: it gives haptic feedback on the view, calls the owner's delegate,
 * then queues itself again on the owner's handler after the owner's delay. The queued message is
 * tagged with the id that LongPressListener removes on release.
 */
package com.elnenex.accplugin.floatview;

import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.View;

final class LongPressRunnable implements Runnable {

	final LongPressListener owner;
	final View targetView;

	LongPressRunnable(LongPressListener owner, View targetView) {
		this.owner = owner;
		this.targetView = targetView;
	}

	@Override
	public final void run() {
		this.targetView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		this.owner.delegate.onLongClick(this.targetView);

		// Using this runnable as the message callback makes the handler run it again; the what tag
		// exists so the touch handler can cancel it.
		Message msg = Message.obtain(this.owner.handler, this);
		msg.what = 264776257;
		this.owner.handler.sendMessageDelayed(msg, this.owner.delayMillis);
	}

}
