/*
 * Draws a FrameLayout background shaped as a rounded rectangle with a triangular arrow on one
 * side, filled by a single Paint that carries a drop shadow. Padding on each side insets the
 * bubble body, and the padding on the arrow's side also sets the arrow's size. onMeasure grows the
 * view on the arrow side, and onSizeChanged derives the body rectangle and the arrow base point
 * from the final size. onDraw then builds one path from both and fills it, so the shadow follows
 * the combined outline.
 */
package com.elnenex.accplugin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.elnenex.accplugin.R;

public class BubbleLayout extends FrameLayout {
    // 气泡画笔
    private Paint paint;

    private int cornerRadius;
    // 箭头方向: 1 左, 2 上, 3 右, 4 下
    private int arrowPosition;
    /**
     * Shift of the arrow along its edge in pixels: vertical for left and right arrows, horizontal
     * for top and bottom arrows.
     */
    private int arrowOffset;

    /**
     * The path, rectangle and point are allocated once and reused on every size change and draw.
     */
    private Path path;
    private RectF rect;
    // 箭头位置坐标
    private Point arrowPoint;

    public BubbleLayout(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        int backgroundColor = 0xFFFFFFFF;
        int shadowColor = Color.parseColor("#999999");
        // With COMPLEX_UNIT_PX the value comes back unchanged, so the default shadow radius is 4
        // px.
        int shadowRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                (float) 4, getResources().getDisplayMetrics());
        int cornerRadius = 0;
        int arrowPosition = 4;
        int arrowOffset = 0;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.attributeIds);

            // 属性下标: 0 背景色, 1 箭头方向, 2 箭头偏移, 3 圆角, 4 阴影颜色, 5 阴影半径
            backgroundColor = ta.getColor(0, 0xFFFFFFFF);
            shadowColor = ta.getColor(4, Color.parseColor("#999999"));
            shadowRadius = ta.getDimensionPixelSize(5, shadowRadius);
            cornerRadius = ta.getDimensionPixelSize(3, 0);
            arrowPosition = ta.getInt(1, 4);
            arrowOffset = ta.getDimensionPixelOffset(2, 0);

            ta.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        // 设置阴影(参数依次为模糊半径、水平偏移、垂直偏移、颜色)
        paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);

        this.cornerRadius = cornerRadius;
        this.arrowPosition = arrowPosition;
        this.arrowOffset = arrowOffset;

        path = new Path();
        rect = new RectF();
        arrowPoint = new Point();

        // A ViewGroup skips onDraw unless will-not-draw is cleared. The software layer lets
        // setShadowLayer render on a path, which hardware drawing does not support on many API
        // levels.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        paint.setColor(backgroundColor);
    }

    public final void setShadow(int shadowRadius, int shadowColor) {
        paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
    }

    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * arrowPoint is recomputed only in onSizeChanged, so a new position is placed correctly only
     * after the next size change.
     */
    public final void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing while arrowPoint has no positive coordinates. That happens before the
        // first size change, when no size change has yet seen an arrowPosition from 1 to 4, or
        // when a zero left or top padding puts the point on the view's edge.
        if (arrowPoint.x <= 0 || arrowPoint.y <= 0) {
            return;
        }
        path.reset();
        switch (arrowPosition) {
            case 1: // 左
                int lp = getPaddingLeft();
                // A zero padding on the arrow side draws nothing at all, not even the body.
                if (lp == 0) {
                    break;
                }
                path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
                path.moveTo(arrowPoint.x, arrowPoint.y - lp / 2);
                path.lineTo(arrowPoint.x - lp / 2, arrowPoint.y);
                path.lineTo(arrowPoint.x, arrowPoint.y + lp / 2);
                path.close();
                canvas.drawPath(path, paint);
                break;

            case 2: // 上
                int tp = getPaddingTop();
                if (tp == 0) {
                    break;
                }
                path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
                // Example: for a top arrow with paddingTop 20 and arrowPoint (100, 20), the base
                // runs from (110, 20) to (90, 20) and the tip is at (100, 10). The half padding
                // uses integer division, so 15 gives 7.
                path.moveTo(arrowPoint.x + tp / 2, arrowPoint.y);
                path.lineTo(arrowPoint.x, arrowPoint.y - tp / 2);
                path.lineTo(arrowPoint.x - tp / 2, arrowPoint.y);
                path.close();
                canvas.drawPath(path, paint);
                break;

            case 3: // 右
                int rp = getPaddingRight();
                if (rp == 0) {
                    break;
                }
                path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
                path.moveTo(arrowPoint.x, arrowPoint.y - rp / 2);
                path.lineTo(arrowPoint.x + rp / 2, arrowPoint.y);
                path.lineTo(arrowPoint.x, arrowPoint.y + rp / 2);
                path.close();
                canvas.drawPath(path, paint);
                break;

            case 4: // 下
                int bp = getPaddingBottom();
                if (bp == 0) {
                    break;
                }
                path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
                path.moveTo(arrowPoint.x + bp / 2, arrowPoint.y);
                path.lineTo(arrowPoint.x, arrowPoint.y + bp / 2);
                path.lineTo(arrowPoint.x - bp / 2, arrowPoint.y);
                path.close();
                canvas.drawPath(path, paint);
                break;
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 减去阴影大小
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = w - (float) getPaddingRight();
        rect.bottom = h - (float) getPaddingBottom();

        // 设置箭头的位置
        switch (arrowPosition) {
            case 1:
                // The arrow's base point sits at the middle of the body edge on the arrow side.
                arrowPoint.x = getPaddingLeft();
                arrowPoint.y = h / 2;
                break;

            case 2:
                arrowPoint.x = w / 2;
                arrowPoint.y = getPaddingTop();
                break;

            case 3:
                arrowPoint.x = w - getPaddingRight();
                arrowPoint.y = h / 2;
                break;

            case 4:
                arrowPoint.x = w / 2;
                arrowPoint.y = h - getPaddingBottom();
                break;
        }

        // 箭头偏移
        if (arrowOffset != 0) {
            switch (arrowPosition) {
                case 1:
                case 3:
                    arrowPoint.y += arrowOffset;
                    break;

                case 2:
                case 4:
                    arrowPoint.x += arrowOffset;
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a bottom arrow with paddingBottom 20 and a measured height of 100 reports 110;
        // an odd padding rounds down.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // 箭头所在一侧额外增加半个padding
        switch (arrowPosition) {
            case 1:
                width += getPaddingLeft() / 2;
                break;

            case 2:
                height += getPaddingTop() / 2;
                break;

            case 3:
                width += getPaddingRight() / 2;
                break;

            case 4:
                height += getPaddingBottom() / 2;
                break;
        }

        setMeasuredDimension(width, height);
    }
}
