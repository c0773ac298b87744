/*
 * Holds a zero-size, non-focusable view that can be added to and removed from a WindowManager, so
 * that layout changes of that window reach a FloatWindowLayoutListener built around this view. The
 * constructor fixes the window parameters once. attach and detach toggle the attached flag, so
 * each one adds or removes the view and its listener at most once per cycle.
 */
package com.elnenex.accplugin.floatball.libarary.floatball;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnenex.accplugin.floatball.libarary.FloatController;

public final class FloatWindowView extends View {
    FloatController controller;
    private boolean attached;

    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private OnLayoutChangeListener layoutListener = new FloatWindowLayoutListener(this);

    public FloatWindowView(Context context, FloatController controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = 0;
        params.height = 0;
        // Not focusable, so the window never takes key input; not touch modal, so touches outside
        // its bounds go to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // An Activity context gets an in-app window. Any other context needs a system overlay
        // type, picked by API level: TYPE_PHONE below KitKat and from N_MR1 up to O, TYPE_TOAST
        // from KitKat up to N_MR1, and TYPE_APPLICATION_OVERLAY from O on.
        if (context != null && context instanceof Activity) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }
        layoutParams = params;
    }

    public final void attach(WindowManager windowManager) {
        // The flag prevents a second addView for a view that is already in the window manager,
        // which the platform rejects with an exception.
        if (!this.attached) {
            addOnLayoutChangeListener(this.layoutListener);
            windowManager.addView(this, this.layoutParams);
            this.attached = true;
        }
    }

    public final void detach(WindowManager windowManager) {
        if (!this.attached) {
            return;
        }
        // The flag is cleared before removal, so a repeated detach returns early. Views in an
        // Activity window are removed synchronously with removeViewImmediate.
        this.attached = false;
        removeOnLayoutChangeListener(this.layoutListener);
        if (getContext() instanceof Activity) {
            windowManager.removeViewImmediate(this);
        } else {
            windowManager.removeView(this);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
