/*
 * Adds nothing to CloseClickListener, so minimising runs the same dismiss with false.
 */
package com.elnenex.accplugin.floatview;

/**
 * Minimises the panel back into the ball, without saving: the panel closes as with its close
 * button.
 */
final class MinimizeClickListener extends CloseClickListener {

    MinimizeClickListener(FloatPanel owner) {
        super(owner);
    }
}
