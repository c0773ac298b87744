package com.elnenex.accplugin.floatview;

import android.app.Activity;
import android.view.View;

/**
 * Minimises the panel back into the ball, without saving.
 */
final class MinimizeClickListener implements View.OnClickListener {

    final FloatPanel panel;

    MinimizeClickListener(FloatPanel owner) {
        this.panel = owner;
    }

    @Override
    public final void onClick(View view) {
        panel.dismiss((Activity) panel.getContext(), false);
    }
}
