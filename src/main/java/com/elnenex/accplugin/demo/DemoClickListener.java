/*
 * Click listener holding a DemoActivity reference; its onClick body is empty, so clicks do
 * nothing.
 */
package com.elnenex.accplugin.demo;

import android.view.View;

final class DemoClickListener implements View.OnClickListener {
    final DemoActivity activity;

    DemoClickListener(DemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
