/*
 * Dismisses its panel on click, passing false to dismiss; the panel's context must be an Activity,
 * or the cast throws.
 */
package com.elnenex.accplugin.floatview;

import android.app.Activity;
import android.view.View;

/**
 * Closes the panel without saving.
 */
class CloseClickListener implements View.OnClickListener {

    final FloatPanel panel;

    CloseClickListener(FloatPanel owner) {
        this.panel = owner;
    }

    @Override
    public final void onClick(View view) {
        panel.dismiss((Activity) panel.getContext(), false);
    }
}
