/*
 * Writes the panel's tips checkbox to AccelerationManager each time its checked state changes. It
 * is attached after the initial state is set, so only later changes are stored.
 */
package com.elnenex.accplugin.floatview;

import android.widget.CompoundButton;

import com.elnenex.accplugin.AccelerationManager;

final class ReminderListener implements CompoundButton.OnCheckedChangeListener {

    final FloatPanel panel;

    ReminderListener(FloatPanel owner) {
        this.panel = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AccelerationManager.getInstance(panel.getContext()).setShowTips(isChecked);
    }

}
