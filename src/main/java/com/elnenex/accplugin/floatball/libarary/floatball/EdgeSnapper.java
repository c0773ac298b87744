/*
 * Decides whether the floating ball lies within a small margin of either horizontal screen edge.
 * If it does, and the ball's flags allow it, this task triggers the ball's snap and records the
 * position it snapped from.
 */
package com.elnenex.accplugin.floatball.libarary.floatball;

import com.elnenex.accplugin.floatball.libarary.task.BallTask;
import com.elnenex.accplugin.util.ApiClient;

/**
 * 贴边吸附实现
 */
final class EdgeSnapper extends BallTask {
    final FloatBallView ball;

    EdgeSnapper(FloatBallView ball) {
        this.ball = ball;
    }

    @Override
    public final void snapToEdge() {
        // Example: with offsetX 0, screen width 1080, ball width 100 and a 30 px margin from
        // dpToPx, left holds for x ≤ 30 and right holds for x ≥ 950.
        boolean left = ball.position.x <= (float) (ball.offsetX + ApiClient.dpToPx(ball.getContext(), 10.0F));
        boolean right = ball.position.x >=
                (float) (ball.offsetX + ball.manager.screenWidth - ball.getMeasuredWidth() - ApiClient.dpToPx(ball.getContext(), 10.0F));
        if (ball.snapEnabled && ball.visible && !ball.hidden && ball.settled && (left || right)) {
            ball.onSnapToEdge();
            ball.updateHiddenState(ball.hidden);
            ball.lastPositionX = ball.position.x;
        }
    }
}
