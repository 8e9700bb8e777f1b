/*
 * Draws a caller-supplied bubble shape with a text label centred in it. The constructor assigns
 * none of the fields, so the path, paint, size, colors and label all come from the public fields.
 * One paint is reused for both layers: its color is switched to the bubble color for the shape,
 * then to the text color for the label.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CircleBubbleView extends View {

    public Path path;
    public Paint paint;
    public float height;
    public float width;
    public float textSize;
    public String progress;
    public int bubbleColor;
    public int textColor;

    public CircleBubbleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public final void onDraw(Canvas canvas) {
        paint.setColor(bubbleColor);
        canvas.drawPath(path, paint);
        paint.setColor(textColor);
        // Half the height plus a quarter of the text size puts the baseline slightly below the
        // centre, so the glyphs look vertically centred; with height 40 and text size 16 the
        // baseline is at 24.
        canvas.drawText(progress, width / 2, height / 2 + textSize / 4, paint);

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The float sizes are truncated to whole pixels, and the measure specs are ignored.
        setMeasuredDimension((int) width, (int) height);
    }


    public void setProgress(String progress) {
        this.progress = progress;
        invalidate();
    }
}
