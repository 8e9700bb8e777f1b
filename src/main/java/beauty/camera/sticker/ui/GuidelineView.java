/*
 * Draws a grid of evenly spaced lines across its area; with divisions at 2, two vertical and two
 * horizontal lines split it into thirds. onLayout records the size, and onDraw passes that size to
 * drawGrid.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import beauty.camera.sticker.photoeditor.R;

/**
 * 网格视图
 */
public final class GuidelineView extends View {
    /**
     * Static, so it is shared by every instance; it counts interior lines per direction, which
     * gives divisions+1 cells.
     */
    private static int divisions = 2;
    private int viewWidth;
    private int viewHeight;
    private Paint paint;

    public GuidelineView(Context context) {
        super(context);
        initPaint(context);
    }

    public GuidelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public GuidelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private static void drawGrid(Canvas canvas, Paint paint, int width, int height) {
        // Skips drawing before the first layout, while the size is still zero.
        if (width > 0 && height > 0) {
            // Integer division: a width of 1080 gives 360, so lines fall at 360 and 720; any
            // remainder pixels widen the last cell.
            int widthDivided = width / (divisions + 1);
            int heightDivided = height / (divisions + 1);
            int currDiv;
            currDiv = 1;
            if (1 <= divisions) {
                do {
                    canvas.drawLine((float) (widthDivided * currDiv), 0.0F, (float) (widthDivided * currDiv), (float) height, paint);
                    canvas.drawLine(0.0F, (float) (heightDivided * currDiv), (float) width, (float) (heightDivided * currDiv), paint);
                } while (++currDiv <= divisions);
            }

        }
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float strokeWidth = context.getResources().getDimension(R.dimen.dp_0_5);
        int color = ContextCompat.getColor(context, R.color.colorGuideline);

        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(122);
        paint.setColor(color);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GuidelineView.drawGrid(canvas, paint, viewWidth, viewHeight);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the size for onDraw, which has no other source of it.
        viewWidth = right - left;
        viewHeight = bottom - top;
    }
}
