/*
 * Draws a circular progress indicator: a filled disc with a ring stroked around its edge, and an
 * arc over that ring whose length follows progress out of maxProgress. The constructor reads the
 * stroke width and arc colour from XML attributes and builds the two paints once. onDraw
 * recomputes the square bounds on every pass, so callers change only progress, maximum or colour
 * and request a redraw.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.lib.photos.stickershop.R;

public class CircleProgressView extends View {

    public int maxProgress = 100;
    public int progress = 0;
    public int progressColor;
    public int backgroundColor;
    public final RectF arcBounds;
    public final Paint progressPaint;
    public final Paint backgroundPaint;
    public float strokeWidth = 10;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The resource colour is the fallback when the XML omits attribute 0 or when no attributes
        // are passed at all.
        int defaultBg = getResources().getColor(R.color.shop_circle_progress_sweep);
        this.backgroundColor = defaultBg;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circleProgressView);
            // Styleable index 1 gives the stroke width in pixels, 10 if unset; it is copied into
            // progressPaint below, so the width is fixed at construction.
            strokeWidth = a.getDimension(1, 10F);
            backgroundColor = a.getColor(0, defaultBg);
            a.recycle();
        }
        arcBounds = new RectF();

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressColor = context.getResources().getColor(R.color.shop_circle_progress_ring);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(context.getResources().getColor(R.color.shop_circle_progress_fill));
        backgroundPaint.setStrokeWidth(1f);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgressColor() {
        return progressColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The drawing uses the smaller side as a square anchored at the top-left, so a 200x120
        // view draws a 120x120 circle and leaves the rest empty.
        int w = getWidth();
        int h = getHeight();
        if (w != h) {
            w = Math.min(w, h);
            h = w;
        }
        canvas.drawColor(0x00000000);
        // Insetting by half the stroke width keeps the stroke, which is centred on the path,
        // inside the view: with a 10px stroke and a 120px side the bounds run from 5 to 115.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = w - strokeWidth / 2;
        arcBounds.bottom = h - strokeWidth / 2;
        // Draw the background
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2, backgroundPaint);
        // Draw the progress
        progressPaint.setColor(progressColor);
        float sweepAngle = progress * 1.0F / maxProgress * 360;
        // The full ring is drawn first in progressColor, and the swept arc is then painted over it
        // in backgroundColor, so the arc is the part that shows progress.
        canvas.drawArc(arcBounds, -90, 360, false, progressPaint);
        progressPaint.setColor(backgroundColor);
        // Starting at -90 puts the arc's start at twelve o'clock, sweeping clockwise: progress 25
        // of 100 gives 0.25 * 360 = 90 degrees, ending at three o'clock. A maxProgress of 0 makes
        // the float division yield infinity or NaN instead of throwing.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
    }

    /**
     * Neither maximum setter calls invalidate, so a new maximum shows only on the next redraw.
     */
    public void setMax(int max) {
        maxProgress = max;
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int res) {
        progressColor = res;
        invalidate();
    }

    /**
     * postInvalidate queues the redraw on the UI thread, so this variant can be called from a
     * background thread, whereas setProgress must run on the UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
