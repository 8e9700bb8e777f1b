/*
 * Draws a progress fill behind a text view's text. setProgress clamps the value and asks for a
 * redraw, and onDraw paints the filled share before the text.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.cutoutbackgroud.R;

/**
 * A button whose background fills from the left with the download's progress (0-100) under its text.
 */
public class DownLoadProgressView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.fenvaro_download_progress));
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..100, so 130 becomes 100 and -5 becomes 0, and the bar never
        // runs past the view's edge.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill's width is the progress share of the view: at 40 on a 200-pixel view it ends at
        // x = 80. The text is drawn after it, so it stays on top.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
