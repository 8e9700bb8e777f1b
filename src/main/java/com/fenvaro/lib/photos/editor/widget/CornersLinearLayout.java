/*
 * RelativeLayout that clips its children to a rounded rectangle inside its padding; the default
 * corner radius is 20 pixels. The clip path is rebuilt on every dispatch, so it follows changes in
 * size and padding.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CornersLinearLayout extends RelativeLayout  {
    public float radius = 20f;


    /**
     * Reused on every draw and reset first, so no old rectangle is kept from an earlier size.
     */
    public final Path path;

    public CornersLinearLayout(Context context) {
        this(context, null);
    }

    public CornersLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornersLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        path = new Path();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // A radius of zero or less skips clipping, and the children draw with square edges.
        if (radius > 0) {
            path.reset();
            // 添加圆角矩形
            RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            // 在 canvas 上剪切图形
            canvas.clipPath(path);
        }
        // Runs after clipPath, so every child is drawn inside the rounded area.
        super.dispatchDraw(canvas);
    }

    /**
     * Does not invalidate, so the new radius shows only on the next draw.
     */
    public void setRound(float radius) {
        this.radius = radius;
    }
}
