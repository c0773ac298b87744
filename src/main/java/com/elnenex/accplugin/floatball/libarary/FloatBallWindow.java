/*
 * Builds the layout parameters for the ball's windows: an application-level window on the
 * activity's token, sized to its content, with x and y counted from the top-left corner.
 */
package com.elnenex.accplugin.floatball.libarary;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Window parameters for the ball and the panels it opens over an activity.
 */
public final class FloatBallWindow {
    public static WindowManager.LayoutParams createParams(Activity activity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch-modal, so key input stays with the activity and touches
        // outside the window pass through to it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // getWindowToken is null until the decor view is attached to its window.
        params.token = activity.getWindow().getDecorView().getWindowToken();
        return params;
    }
}
