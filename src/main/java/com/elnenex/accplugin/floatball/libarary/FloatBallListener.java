/*
 * Callbacks from the ball's window root to the content it holds.
 */
package com.elnenex.accplugin.floatball.libarary;

/**
 * What the ball's content is told by its window: the ball was moved, or a drag began.
 */
public interface FloatBallListener {
    void refreshPosition();

    void cancelPending();
}
