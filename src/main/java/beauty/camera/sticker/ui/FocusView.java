/*
 * Draws a camera focus reticle (four corner brackets plus four short center ticks) that a
 * FocusManager moves, scales and recolors through its callbacks. setFocusPosition stores the touch
 * point, and onFocusStarted moves the shape there and runs an animator that drives setScale from
 * 1.5 down to 1.0. Focus success or failure switches the stroke color, and clearFocus hides the
 * reticle. The geometry is built once; every later move and scale is accumulated in one shared
 * matrix that onDraw applies to the points each frame.
 */
package beauty.camera.sticker.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import beauty.camera.sticker.photoeditor.R;

import com.fenvaro.lib.cameracompat.FocusManager;

/**
 * 自定义对焦相框视图
 */
public class FocusView extends View implements FocusManager.FocusCallback {
    private int guidelineColor;
    private Paint paint;
    private ObjectAnimator scaleAnimator;

    private float centerX;
    private float centerY;
    private float halfSize;
    private float strokeWidth;
    private float thinStrokeWidth;
    /**
     * Eight segments stored as x0,y0,x1,y1 (32 floats), two per corner forming an L; the size must
     * match mappedCorners.
     */
    private float[] cornerPoints;
    /**
     * Four segments (16 floats), matching the size of mappedTicks.
     */
    private float[] tickPoints;
    /**
     * Scale already folded into matrix, so setScale can apply only the change.
     */
    private float currentScale = 1.0f;

    /**
     * Reused output buffers for mapPoints, so onDraw allocates nothing.
     */
    private final float[] mappedCorners = new float[32];
    private final float[] mappedTicks = new float[16];
    private final Matrix matrix = new Matrix();

    private float touchX;
    private float touchY;
    /**
     * When true the reticle is not drawn, unless alwaysVisible is set.
     */
    private boolean idle = true;
    private boolean alwaysVisible = false;
    private int state = 0;
    private long lastTime = 0L;

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The "Scale" property resolves to setScale, so the reticle starts enlarged and shrinks to
        // normal size; autoCancel stops a still-running copy when the animator is restarted.
        scaleAnimator = ObjectAnimator.ofFloat(this, "Scale", 1.5f, 1.0f);
        scaleAnimator.setAutoCancel(true);
        Resources res = context.getResources();
        guidelineColor = ContextCompat.getColor(context, R.color.colorGuideline);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(guidelineColor);

        strokeWidth = res.getDimension(R.dimen.dp_1);
        thinStrokeWidth = res.getDimension(R.dimen.dp_0_5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        float dp36 = res.getDimension(R.dimen.dp_36);
        halfSize = dp36;

        float dp3 = res.getDimension(R.dimen.dp_3);
        // The shape is first laid out around (halfSize, halfSize), spanning 0 to 2*halfSize on
        // each axis, before onLayout moves it.
        centerX = halfSize;
        centerY = centerX;
        float dp20 = res.getDimension(R.dimen.dp_20);

        float left = centerX - halfSize;
        float right = centerX + halfSize;
        float top = centerY - halfSize;
        float bottom = centerY + halfSize;

        // Per corner: a horizontal and a vertical stroke of length dp20, each pointing inward from
        // the corner.
        cornerPoints = new float[] {
                left, top, left + dp20, top,
                left, top, left, top + dp20,
                right, top, right - dp20, top,
                right, top, right, top + dp20,
                left, bottom, left + dp20, bottom,
                left, bottom, left, bottom - dp20,
                right, bottom, right - dp20, bottom,
                right, bottom, right, bottom - dp20
        };

        // Ticks start dp3 from the center and reach dp5 further out, leaving an empty gap at the
        // center.
        float minLeft = centerX - dp3;
        float maxRight = centerX + dp3;
        float minTop = centerY - dp3;
        float maxBottom = centerY + dp3;
        float dp5 = res.getDimension(R.dimen.dp_5);

        tickPoints = new float[] {
                minLeft, centerY, minLeft - dp5, centerY,
                maxRight, centerY, maxRight + dp5, centerY,
                centerX, minTop, centerX, minTop - dp5,
                centerX, maxBottom, centerX, maxBottom + dp5
        };
    }

    /**
     * Translating by the delta from the current center composes with scaling already in the
     * matrix; e.g. center (36,36) moved to (100,200) posts (64,164). Updating the center keeps the
     * next delta and the scale pivot correct.
     */
    private void translateTo(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        matrix.postTranslate(dx, dy);
        centerX = x;
        centerY = y;
    }

    @Override
    public void onFocusFailed(boolean flag) {
        paint.setColor(Color.RED);
        // postInvalidate may be called off the UI thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    public void onFocusSucceeded(boolean flag) {
        paint.setColor(guidelineColor);
        postInvalidate();
    }

    @Override
    public void onFocusStarted() {
        state = 2;
        idle = false;
        paint.setColor(guidelineColor);
        // Uses the point stored by setFocusPosition, so that call must come first.
        translateTo(touchX, touchY);
        scaleAnimator.start();
    }

    @Override
    public void onFocusPaused() {
    }

    @Override
    public void onFocusCancelled() {
        // idle stays false, so the reticle remains visible at whatever scale the cancelled
        // animation left.
        state = 0;
        scaleAnimator.cancel();
    }

    @Override
    public void clearFocus() {
        state = 0;
        idle = true;
        postInvalidate();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
    }

    @Override
    public void setFocusPosition(float x, float y) {
        touchX = x;
        touchY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!idle || alwaysVisible) {
            paint.setStrokeWidth(strokeWidth);
            // The base points are mapped into buffers each frame; the source arrays never change.
            matrix.mapPoints(mappedCorners, cornerPoints);
            canvas.drawLines(mappedCorners, paint);
            paint.setStrokeWidth(thinStrokeWidth);
            matrix.mapPoints(mappedTicks, tickPoints);
            canvas.drawLines(mappedTicks, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getWidth();
        int height = getHeight();
        int widthHalf = width / 2;
        int heightHalf = height / 2;
        // Recenters the reticle in the view on every layout pass.
        translateTo(widthHalf, heightHalf);
    }

    public void setScale(float scale) {
        // The matrix's net scale equals currentScale, so multiplying by the ratio lands on the new
        // value; e.g. going from 1.5 to 1.2 posts 0.8. Scaling about the center keeps the box in
        // place.
        float ratio = scale / currentScale;
        currentScale = scale;
        matrix.postScale(ratio, ratio, centerX, centerY);
        postInvalidate();
    }
}
