/*
 * Runs snapToEdge whenever it is posted or run; run is final, so subclasses only supply the step.
 */
package com.elnenex.accplugin.floatball.libarary.task;

/**
 * A step the ball runs on its own thread's queue: docking it at a screen edge.
 */
public abstract class BallTask implements Runnable {
    public abstract void snapToEdge();

    @Override
    public final void run() {
        snapToEdge();
    }
}
