/*
 * Builds the ball for one activity from three views: the app's ball content, the window root that
 * holds and drags it, and a second window view whose layouts report the screen width back here
 * through FloatController. show adds the width-watching window before the ball, and hide removes
 * them in the reverse order. Every move goes through the root view, and screenWidth is the right
 * edge that docking and moveToRight measure against.
 */
package com.elnenex.accplugin.floatball.libarary;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView;
import com.elnenex.accplugin.floatball.libarary.floatball.FloatWindowView;

/**
 * The ball of one activity: its window, its position, and the screen width it docks against.
 */
public final class FloatBallManager implements FloatController {
    /**
     * Read from the default display at construction, and kept current only through
     * onScreenWidthChanged.
     */
    public int screenWidth;
    private final WindowManager windowManager;
    private final FloatBallView ball;
    private final FloatWindowView windowView;
    final com.elnenex.accplugin.floatview.FloatBallView content;

    FloatBallManager(Activity activity) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        content = new com.elnenex.accplugin.floatview.FloatBallView(activity);
        ball = new FloatBallView(activity, this, content);
        windowView = new FloatWindowView(activity, this);
    }

    public int[] getBallPosition() {
        return ball.getPosition();
    }

    public void moveTo(int[] position) {
        ball.moveTo(position[0], position[1]);
    }

    public void moveToLeft() {
        ball.moveTo(0, getBallPosition()[1]);
    }

    public void moveToRight() {
        // The right edge minus the content's natural width, so the ball ends flush with the
        // screen.
        ball.moveTo(screenWidth - ball.contentWidth(), getBallPosition()[1]);
    }

    public void setDockEnabled(boolean enabled) {
        ball.snapEnabled = enabled;
    }

    void show() {
        windowView.attach(windowManager);
        ball.attach(windowManager);
    }

    void hide() {
        ball.detach(windowManager);
        windowView.detach(windowManager);
    }

    /** A ball docked at the right edge stays there when the width changes. */
    @Override
    public void onScreenWidthChanged(int width) {
        if (width == screenWidth) {
            return;
        }
        // The side is judged against the old width before it is replaced: x 700 with an old width
        // of 1080 counts as right, because 700 > 540.
        boolean right = getBallPosition()[0] > screenWidth / 2;
        screenWidth = width;
        if (right) {
            moveToRight();
        }
        // The content is told after every real width change, whether or not the ball moved.
        content.refreshPosition();
    }
}
