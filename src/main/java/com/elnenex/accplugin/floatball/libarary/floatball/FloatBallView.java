/*
 * Wraps the app's ball content in its own window and moves that window by rewriting params.x and
 * params.y. A touch that travels past the system touch slop is taken from the content and becomes
 * a drag. On release the ball docks to the nearer edge and the content is told to refresh its
 * position. position mirrors params and is what docking reads, while the manager supplies the
 * screen width; attach posts a first dock and setCollapsed posts another.
 */
package com.elnenex.accplugin.floatball.libarary.floatball;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnenex.accplugin.floatball.libarary.FloatBallManager;
import com.elnenex.accplugin.floatball.libarary.FloatBallWindow;

/**
 * The ball's window root: holds the app's ball content, follows a drag, and docks at the left or
 * right edge through EdgeSnapper when dropped near one.
 */
public final class FloatBallView extends FrameLayout {
    public final FloatBallManager manager;
    final com.elnenex.accplugin.floatview.FloatBallView content;
    final WindowManager.LayoutParams params;
    /**
     * Mirrors params.x and params.y after every moveTo; onSnapToEdge picks the side from it.
     */
    final PointF position = new PointF();
    /**
     * Always zero, so the left edge is x 0 and the right edge is screenWidth.
     */
    final int offsetX = 0;
    public boolean snapEnabled = true;
    boolean visible = true;
    boolean hidden;
    /**
     * True between gestures; the first move of a drag clears it, so pending content work is
     * cancelled once per drag and not on every move.
     */
    boolean settled = true;
    float lastPositionX;
    private final EdgeSnapper snapper = new EdgeSnapper(this);
    private final int touchSlop;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean attached;

    public FloatBallView(android.app.Activity activity, FloatBallManager manager,
                         com.elnenex.accplugin.floatview.FloatBallView content) {
        super(activity);
        this.manager = manager;
        this.content = content;
        this.params = FloatBallWindow.createParams(activity);
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        addView(content);
    }

    public void attach(WindowManager wm) {
        if (!attached) {
            // The flag keeps the same view from being added twice, which the window manager
            // rejects.
            wm.addView(this, params);
            attached = true;
            // Posted rather than run, so the dock happens on a later turn of the main loop, after
            // this call has returned.
            post(snapper);
        }
    }

    public void detach(WindowManager wm) {
        if (attached) {
            // Cleared before removal, so a move that arrives afterwards only records the position
            // and skips updateViewLayout.
            attached = false;
            wm.removeViewImmediate(this);
        }
    }

    /** A collapsed ball docks at the edge it is near. */
    public void setCollapsed(boolean collapsed) {
        if (collapsed) {
            post(snapper);
        }
    }

    /**
     * Lays the window out again after the content changed its size; a ball docked at the right
     * edge stays flush with it.
     */
    public void refresh() {
        if (attached) {
            int width = contentWidth();
            // Only a ball whose right edge sits on the screen's right edge is shifted. With screen
            // 1080, a 200-wide ball at x 880 that grows to 300 moves to x 780. getWidth() > 0
            // skips a window that has not been laid out yet.
            if (getWidth() > 0 && width != getWidth() && params.x + getWidth() == offsetX + manager.screenWidth) {
                params.x = offsetX + manager.screenWidth - width;
                position.x = params.x;
            }
            // Runs even when x is kept, so the window takes the content's new size.
            updateLayout();
        }
    }

    public void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        position.set(x, y);
        // A detached ball only records the position in params, and addView applies it on the next
        // attach.
        if (attached) {
            updateLayout();
        }
    }

    private void updateLayout() {
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
    }

    public int[] getPosition() {
        return new int[] {params.x, params.y};
    }

    /** The width the window takes with its current content. */
    public int contentWidth() {
        // Measured without constraints, so the result is the content's natural width and not the
        // window's current one.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return getMeasuredWidth();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        visible = visibility == View.VISIBLE;
    }

    void onSnapToEdge() {
        // Compares the ball's left x with the screen's middle. On a 1080 screen, x 539 docks left
        // at 0, and x 540 docks right at 1080 minus the measured width.
        boolean left = position.x < offsetX + manager.screenWidth / 2f;
        moveTo(left ? offsetX : offsetX + manager.screenWidth - getMeasuredWidth(), params.y);
    }

    void updateHiddenState(boolean hidden) {
        this.hidden = hidden;
        // Half alpha marks the hidden state while the window stays in place.
        setAlpha(hidden ? 0.5f : 1f);
    }

    private void startDrag(MotionEvent event) {
        downX = event.getRawX();
        downY = event.getRawY();
        startX = params.x;
        startY = params.y;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startDrag(event);
            // Returning false on down leaves taps with the content.
            return false;
        }
        // Movement beyond the slop from the down point intercepts, and the rest of the gesture
        // comes to onTouchEvent as a drag. With a slop of 8, a move of 6,6 (about 8.5) takes over.
        return event.getAction() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down.
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (settled) {
                    settled = false;
                    content.cancelPending();
                }
                // The new origin is the window's origin at down plus the finger's raw
                // displacement. Raw coordinates are used because the window itself moves under the
                // finger.
                moveTo((int) (startX + event.getRawX() - downX), (int) (startY + event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settled = true;
                // Run at once rather than posted, so the dock is in place before the content
                // refreshes its position.
                snapper.run();
                content.refreshPosition();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
