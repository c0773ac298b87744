/*
 * Passes the default display's width to the window view's controller after every layout of that
 * window, whether or not the width changed; FloatBallManager ignores repeats.
 */
package com.elnenex.accplugin.floatball.libarary.floatball;

import android.view.View;
import android.view.WindowManager;

/**
 * Reports the screen width to the window view's controller each time that window is laid out.
 */
final class FloatWindowLayoutListener implements View.OnLayoutChangeListener {
    final FloatWindowView view;

    FloatWindowLayoutListener(FloatWindowView view) {
        this.view = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        WindowManager wm = (WindowManager) v.getContext().getSystemService(android.content.Context.WINDOW_SERVICE);
        // Read from the display, not from the layout bounds, so the value is the screen's width
        // whatever size this window has.
        view.controller.onScreenWidthChanged(wm.getDefaultDisplay().getWidth());
    }
}
