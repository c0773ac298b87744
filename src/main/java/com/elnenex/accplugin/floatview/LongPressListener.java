/*
 * Registers itself as both the long-click and the touch listener of the target view. A long click
 * posts a LongPressRunnable, which calls the delegate and reschedules itself. Lifting or
 * cancelling the touch removes the pending repeat by its message id.
 */
package com.elnenex.accplugin.floatview;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a long press into a repeating action, every 750 ms until the finger lifts or the touch is
 * cancelled.
 */
public final class LongPressListener implements View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Delay between repeats; LongPressRunnable reads it each time it reschedules, so a change
	 * takes effect at the next repeat.
	 */
	int delayMillis;
	final Handler handler;
	final View.OnLongClickListener delegate;

	public LongPressListener(View targetView, View.OnLongClickListener delegate) {
		this.delegate = delegate;
		this.delayMillis = 750;
		this.handler = new Handler();
		targetView.setOnLongClickListener(this);
		targetView.setOnTouchListener(this);
	}

	@Override
	public final boolean onLongClick(View targetView) {
		// The first delegate call runs as soon as the handler reaches it. Returning true consumes
		// the long click, so no ordinary click follows the release.
		this.handler.post(new LongPressRunnable(this, targetView));
		return true;
	}

	@Override
	public final boolean onTouch(View targetView, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Removing by the same what value that LongPressRunnable sets stops the loop.
			// Returning false keeps the view's normal touch handling, which is what detects the
			// long click in the first place.
			this.handler.removeMessages(264776257);
		}
		return false;
	}

}
