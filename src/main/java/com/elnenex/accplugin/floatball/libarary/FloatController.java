/*
 * Lets the width-watching window tell its owner without knowing the owner's type.
 */
package com.elnenex.accplugin.floatball.libarary;

/**
 * Told by FloatWindowView when the screen's width changes, e.g. on rotation.
 */
public interface FloatController {
    void onScreenWidthChanged(int width);
}
