/*
 * Draws a circular progress indicator: a filled disc, a full ring just outside it, and a progress
 * arc over that ring starting at the top. The constructor reads size and colour attributes first,
 * then builds the paints from those values, so readAttributes has to run before initPaints.
 * setProgress stores a value and schedules a redraw, and onDraw turns progress/totalProgress into
 * the arc's sweep angle.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import beauty.camera.sticker.photoeditor.R;

public class CompletedView extends View {

    private float radius;
    private int centerX;
    private int centerY;
    private float strokeWidth;
    private int fillColor;
    private int progressColor;
    private int ringBackgroundColor;
    private float arcRadius;
    private int totalProgress = 10;
    private int progress = 0;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint ringPaint;
    private Paint progressPaint;
    private float textHeight;

    public CompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CompletedView, 0, 0);

        // Styled attributes are read by their index in the CompletedView styleable; when an
        // attribute is absent, the radius defaults to 80 px, the stroke to 12 px and both colours
        // to opaque white.
        radius = typedArray.getDimension(1, 80.0F);
        strokeWidth = typedArray.getDimension(3, 12.0F);
        fillColor = typedArray.getColor(0, 0xffffffff);
        progressColor = typedArray.getColor(2, 0xffffffff);
        typedArray.recycle();
        ringBackgroundColor = getResources().getColor(R.color.complete_view_ring_bg_color_gray);
        // A stroke is centred on its path, so putting the path half a stroke outside the disc
        // makes the ring's inner edge meet the disc; with radius 80 and stroke 12, arcRadius is 86
        // and the ring covers 80 to 92.
        arcRadius = radius + strokeWidth / 2;
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringBackgroundColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(progressColor);
        // Text size is half the radius, so the default radius of 80 gives a size of 40; textHeight
        // is the ascent-to-descent span rounded up to a whole pixel.
        textPaint.setTextSize(radius / 2F);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    /**
     * true selects the gray ring colour and false the white one; the paint is updated too, because
     * onDraw reads the paint, not the field.
     */
    public void setRingBackground(boolean grey) {
        ringBackgroundColor = grey ? getResources().getColor(R.color.complete_view_ring_bg_color_gray) : getResources().getColor(R.color.complete_view_ring_bg_color_white);
        ringPaint.setColor(ringBackgroundColor);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on every draw, so a change in view size is picked up without
        // extra bookkeeping.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // 绘制背景圆形
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        // 绘制进度圆环背景
        RectF pensGroundArcRange = new RectF();
        pensGroundArcRange.left = (centerX - arcRadius);
        pensGroundArcRange.top = (centerY - arcRadius);
        // right is left plus the diameter, which equals centerX + arcRadius, so the bounds form a
        // square around the centre.
        pensGroundArcRange.right = (centerX - arcRadius) + arcRadius * 2;
        pensGroundArcRange.bottom = (centerY - arcRadius) + arcRadius * 2;
        canvas.drawArc(pensGroundArcRange, 0, 360, false, ringPaint);

        // 绘制当前进度圆弧
        if (progress > 0) {
            RectF progressArcRange = new RectF();
            progressArcRange.left = (centerX - arcRadius);
            progressArcRange.top = (centerY - arcRadius);
            progressArcRange.right = (centerX - arcRadius) + arcRadius * 2;
            progressArcRange.bottom = (centerY - arcRadius) + arcRadius * 2;
            // The start angle -90 is 12 o'clock and the sweep is the fraction of the total times
            // 360; progress 3 of 10 sweeps 108 degrees clockwise.
            canvas.drawArc(progressArcRange, -90, ((float) progress / totalProgress) * 360, false, progressPaint);
        }
    }

    /**
     * 设置当前进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * 设置进度总数
     */
    public void setTotalProgress(int totalProgress) {
        // No redraw is scheduled here, so a new total shows only at the next redraw, for example
        // after setProgress.
        this.totalProgress = totalProgress;
    }
}
