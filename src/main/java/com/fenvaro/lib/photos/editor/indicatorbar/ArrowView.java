/*
 * Draws a small filled triangle pointing down, sized in density-independent units. The triangle
 * path is built once in the constructor. Measuring always reports exactly that pixel size, so the
 * view ignores the parent's constraints. setColor is the only way to change how it looks, and it
 * triggers a repaint.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ArrowView extends View {
    public final Paint paint;
    public final Path path;
    public final int height;
    public final int width;

    public ArrowView(@NonNull Context context) {
        this(context, null);
    }

    public ArrowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 12dp and 7dp to pixels, rounding to the nearest pixel by adding 0.5 before
        // truncating; at density 2.0 this gives 24 by 14, and at 1.5 it gives 18 by 11.
        width = (int) (12.f * context.getResources().getDisplayMetrics().density + 0.5f);
        height = (int) (7f * context.getResources().getDisplayMetrics().density + 0.5f);
        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        // The apex sits at the middle of the bottom edge, under a flat top side, so the arrow
        // points down.
        path.lineTo(width / 2f, height);
        path.close();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.0f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    public void setColor(@ColorInt int color) {
        paint.setColor(color);
        invalidate();
    }
}
