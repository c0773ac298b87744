/*
 * Stand-in for the host shell's base class of a plug-in's float ball: the host shows it and calls
 * refresh when the plug-in asks for it.
 */
package com.elnenex.plugin.plugin;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFloatBall extends FrameLayout {
    public BaseFloatBall(Context context) {
        super(context);
    }

    public abstract void refresh();
}
