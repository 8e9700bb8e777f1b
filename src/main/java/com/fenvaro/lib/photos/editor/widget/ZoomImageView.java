/*
 * Shows a drawable through a matrix that the user can pinch-zoom and drag. On the first layout
 * pass that has a drawable, onGlobalLayout centers the image, shrinks it to fit the view if it is
 * larger, and records that scale as the zoom floor. onTouch offers each event first to
 * gestureDetector; events it does not consume go to the scale detector, whose onScale keeps zoom
 * between minScale and 4 and recenters the image, and are then used to pan by the average pointer
 * movement. Every change goes through the shared imageMatrix, which must be passed to
 * setImageMatrix to show. getMatrixRectF maps the drawable bounds through that matrix to give the
 * on-screen rectangle that each bounds check uses.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import gesture.GestureListener;

/**
 * Support drag and zoom ImageView
 */
public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    public boolean isAutoScaling;

    /**
     * Zoom-out floor for onScale, replaced by the fit scale that onGlobalLayout computes.
     */
    public float minScale = 1;

    /**
     * Stays true until a layout pass finds a drawable, so the initial fit runs exactly once.
     */
    public boolean needsInitialFit = true;

    /**
     * Scratch buffer reused by getScale to avoid allocating on every scale event.
     */
    public final float[] matrixValues = new float[9];
    public ScaleGestureDetector scaleDetector = null;
    public final GestureDetector gestureDetector;
    public final Matrix imageMatrix = new Matrix();

    public boolean isDragging;
    /**
     * Average pointer position from the previous touch event, which is the anchor for the next
     * drag delta.
     */
    public float lastX, lastY;
    public int lastPointerCount;
    public float downX;
    public float downY = 0;
    /**
     * Recomputed on each drag move: false on an axis where the image is narrower or shorter than
     * the view.
     */
    public boolean canScrollVertical = true;

    public boolean canScrollHorizontal = true;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to position the drawable; other scale
        // types would ignore the matrix.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureListener(this, 3));
        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    /**
     * Returns the drawable's bounds mapped through imageMatrix, in view coordinates; with no
     * drawable it is an empty rect at the origin, so every width and height check sees 0.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Keeps the image against the view's edges along an axis where it is at least as large as the view,
     * and centers it along an axis where it is smaller than the view.
     */
    public final void centerImage() {
        // Only post-translates imageMatrix; the caller must then call setImageMatrix, as onScale
        // does. Centering example for a 1000-wide view and a rect from 100 to 500 (width 400): dx
        // = 500 - 500 + 200 = 200, so the rect moves to 300..700.
        RectF rect = getMatrixRectF();

        float dx = 0;
        float dy = 0;

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                dx = -rect.left;
            }

            if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
        }
        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                dy = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
        }
        // Runs after the edge checks, so on a narrower axis centering overrides any edge snap
        // computed above.
        if (rect.width() < viewWidth) {
            dx = viewWidth * 0.5f - rect.right + 0.5f * rect.width();
        }
        if (rect.height() < viewHeight) {
            dy = viewHeight * 0.5f - rect.bottom + 0.5f * rect.height();
        }
        imageMatrix.postTranslate(dx, dy);
    }

    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        // Reads only the X scale; every postScale in this class uses equal X and Y factors and no
        // rotation is applied, so this is the zoom level.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow so the observer does not keep calling
        // this view after it leaves the window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public final void onGlobalLayout() {
        // Called on every layout pass, but does work only until the first fit. With no drawable it
        // returns and leaves the flag set, so a later pass retries.
        if (needsInitialFit) {
            final Drawable bitmap = getDrawable();
            if (bitmap == null) {
                return;
            }
            final int viewWidth = getWidth();
            final int viewHeight = getHeight();
            int imageWidth = bitmap.getIntrinsicWidth();
            int imageHeight = bitmap.getIntrinsicHeight();
            float scale = 1.0f;
            // Only shrinks, never enlarges. Example: view 1080x1920 and image 2160x1000 gives
            // scale 0.5. If both sides exceed the view, the smaller ratio is used. An image
            // smaller than the view keeps 1.0, so minScale is 1.
            if (imageWidth > viewWidth && imageHeight <= viewHeight) {
                scale = 1.0f * viewWidth / imageWidth;
            }
            if (imageHeight > viewHeight && imageWidth <= viewWidth) {
                scale = 1.0f * viewHeight / imageHeight;
            }
            if (imageWidth > viewWidth && imageHeight > viewHeight) {
                scale = Math.min(1.0f * viewWidth / imageWidth, 1.0f * viewHeight / imageHeight);
            }

            minScale = scale;

            final Matrix matrix = imageMatrix;
            // Moves the image center onto the view center first (integer division drops half a
            // pixel on odd gaps), so scaling about the view center keeps it centered.
            matrix.postTranslate(((viewWidth - imageWidth) / 2), ((viewHeight - imageHeight) / 2));
            matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

            setImageMatrix(matrix);
            needsInitialFit = false;
        }
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        final float scale = getScale();
        final float factor = detector.getScaleFactor();

        final Drawable d = getDrawable();
        if (d == null) {
            return true;
        }
        // Acts only when zooming in below 4 or zooming out above minScale; otherwise the gesture
        // is ignored at a limit.
        if (scale < 4 && factor > 1.f || scale > minScale && factor < 1.f) {
            float adjust;

            // Snaps to the limits instead of overshooting. Example: scale 1.1, minScale 1, factor
            // 0.8 gives 0.88, so adjust = 1/1.1. Scale 3.5, factor 1.2 gives 4.2, so adjust =
            // 4/3.5 and the result is exactly 4.
            if (scale * factor < minScale) {
                adjust = minScale / scale;
            } else {
                adjust = factor;
            }
            if (scale * adjust > 4) {
                adjust = 4 / scale;
            }

            final Matrix m = imageMatrix;
            m.postScale(adjust, adjust, detector.getFocusX(), detector.getFocusY());
            centerImage();
            setImageMatrix(m);
        }
        // Returning true makes the detector measure the next factor from this event rather than
        // from the gesture start.
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // An event consumed by the gesture detector never reaches the scale detector or the drag
        // logic below.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        float totalX = 0;
        float totalY = 0;

        int pointerCount = event.getPointerCount();

        // average position of all pointers
        for (int i = 0; i < pointerCount; i++) {
            totalX += event.getX(i);
            totalY += event.getY(i);
        }

        // Dragging follows the centroid of all pointers, so two-finger pans also move the image.
        float x = totalX / pointerCount;
        float y = totalY / pointerCount;

        // Re-anchoring when a finger is added or lifted stops the centroid jump from becoming a
        // sudden pan.
        if (pointerCount != lastPointerCount) {
            isDragging = false;
            lastX = x;
            lastY = y;
        }
        lastPointerCount = pointerCount;
        RectF rect = getMatrixRectF();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the image overflows the view on either axis, the parent is asked not to
                // intercept, so it does not take over the drag.
                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = x - lastX;
                float dy = y - lastY;
                if (!isDragging) {
                    if (Math.sqrt((dx * dx) + (dy * dy)) >= 0) {
                        isDragging = true;
                    }
                }

                if (isDragging && getDrawable() != null) {
                    canScrollVertical = true;
                    canScrollHorizontal = true;
                    // Movement is dropped on any axis where the image is smaller than the view,
                    // because centering already fixes its position there.
                    if (rect.width() < getWidth()) {
                        dx = 0;
                        canScrollHorizontal = false;
                    }
                    if (rect.height() < getHeight()) {
                        dy = 0;
                        canScrollVertical = false;
                    }
                    Matrix matrix = imageMatrix;
                    matrix.postTranslate(dx, dy);
                    RectF rf = getMatrixRectF();
                    int viewWidth = getWidth();
                    int viewHeight = getHeight();
                    // pull the image back so no gap shows at the view's edges
                    dx = 0;
                    dy = 0;
                    // Example: view width 1000, rect from -50 to 1450, drag dx 80 puts left at 30,
                    // so dx = -30 pulls it back to 0.
                    if (rf.top > 0 && canScrollVertical) {
                        dy = -rf.top;
                    }
                    if (rf.bottom < viewHeight && canScrollVertical) {
                        dy = viewHeight - rf.bottom;
                    }
                    if (rf.left > 0 && canScrollHorizontal) {
                        dx = -rf.left;
                    }
                    if (rf.right < viewWidth && canScrollHorizontal) {
                        dx = viewWidth - rf.right;
                    }
                    matrix.postTranslate(dx, dy);
                    setImageMatrix(matrix);
                }
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dup = Math.abs(event.getX() - downX);
                float dup2 = Math.abs(event.getY() - downY);
                // Resetting to 0 makes the next ACTION_DOWN (pointer count 1) differ, so lastX and
                // lastY are re-anchored to the new touch.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        // Every event is reported as consumed, so touches never fall through to other listeners on
        // this view.
        return true;
    }

    public void setZoomImageViewListener(ZoomImageViewListener zoomImageViewListener) {
    }
}
