/*
 * Shows an image through a matrix that the user can pan with one or more fingers and pinch to
 * zoom. The image is refitted and centered when the view or drawable size changes. onMeasure sets
 * the fit scale, which also becomes minScale, the lower bound for pinching. onTouch offers each
 * event to the gesture detector, then to the scale detector, then runs its own pan logic.
 * imageMatrix is the one transform shared by all these paths. Each change is pushed with
 * setImageMatrix, and getMatrixRectF maps the drawable bounds through it to get the on-screen
 * image rectangle used for clamping.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import gesture.GestureListener;

public class EditorGestureImageView extends AppCompatImageView implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Zoom limit as a multiple; onScale combines it with minScale.
     */
    private static final float MAX_SCALE = 4.0f;
    public PointF imageScale;
    public PointF scaledImageSize;
    public PointF imageTranslation;
    public GestureDetector gestureDetector;
    public boolean longPressed;
    public PointF viewSize;
    public PointF drawableSize;
    public Matrix imageMatrix;
    public ScaleGestureDetector scaleDetector = null;
    /**
     * Reused buffer for reading matrix entries, so getScale allocates nothing.
     */
    public final float[] matrixValues = new float[9];

    /**
     * Lowest zoom allowed; replaced by the fit scale after each refit in onMeasure.
     */
    public float minScale = 0.5F;

    public EditorGestureImageView(Context context) {
        super(context);
        init(context);
    }

    public EditorGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditorGestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setGestureImageListener(GestureImageListener gestureImageListener) {

    }

    public final void init(Context context) {
        setOnTouchListener(this);
        setScaleType(ImageView.ScaleType.MATRIX);
        imageMatrix = new Matrix();
        imageScale = new PointF();
        scaledImageSize = new PointF();
        imageTranslation = new PointF();
        gestureDetector = new GestureDetector(context, new GestureListener(this, 2));
        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    /**
     * Appends the translation after the current scale, so call it after setImageScale.
     * imageTranslation records only the last value passed in.
     */
    public void setImageTranslation(PointF translation) {
        imageMatrix.postTranslate(translation.x, translation.y);
        imageTranslation.set(translation);
        setImageMatrix(imageMatrix);
    }

    public void setImageScale(PointF scale) {
        // setScale replaces the whole matrix and discards any earlier pan and zoom.
        // scaledImageSize keeps the drawable's size at this scale.
        imageMatrix.setScale(scale.x, scale.y);
        scaledImageSize.set(scale.x * drawableSize.x, scale.y * drawableSize.y);
        setImageMatrix(imageMatrix);
    }

    /**
     * Reads only the x scale. It equals the y scale because this class's own scaling calls use the
     * same factor on both axes.
     */
    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The image is refitted only when the view or drawable size changes, so a re-layout of
        // the same size keeps the user's zoom and pan.
        PointF oldViewSize = viewSize;
        PointF oldDrawableSize = drawableSize;
        viewSize = new PointF(widthSize, heightSize);
        Drawable drawable = getDrawable();
        // Without a drawable, drawableSize keeps its previous value; if that is still null, the
        // refit below is skipped.
        if (drawable == null) {
            Log.e("GestureImageView", "drawable is nullPtr");
        } else {
            drawableSize = new PointF(drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        if (this.viewSize != null && this.drawableSize != null
                && !(viewSize.equals(oldViewSize) && drawableSize.equals(oldDrawableSize))) {
            // The smaller ratio wins so the whole image fits. For example, a 2000x1000 drawable in
            // a 1080x1920 view gives min(0.54, 1.92) = 0.54, which makes a 1080x540 image.
            float scaleX = viewSize.x / drawableSize.x;
            float scaleY = viewSize.y / drawableSize.y;
            float scale = Math.min(scaleX, scaleY);
            this.setImageScale(new PointF(scale, scale));
            imageScale.set(scale, scale);
            float heightProportion = viewSize.y / drawableSize.y;
            float widthProportion = viewSize.x / drawableSize.x;
            // Centers along the axis that has spare room. In the example the height ratio is
            // larger, so y = 960 - 270 = 690 and x stays 0.
            if (heightProportion < widthProportion) {
                this.setImageTranslation(new PointF(viewSize.x / 2 - scaledImageSize.x / 2,
                        0));
            } else {
                this.setImageTranslation(new PointF(0, viewSize.y / 2 - scaledImageSize.y / 2));
            }
            minScale = imageScale.x;
        }
    }

    private RectF getMatrixRectF() {
        Matrix matrix = this.imageMatrix;
        RectF rectF = new RectF();
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            rectF.set(0.0F, 0.0F, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }

        return rectF;
    }

    public float lastFocusX;
    public float lastFocusY;
    public boolean dragStarted;
    public int lastPointerCount;
    public float downY = 0.0F;
    public float downX;
    //判断是否可以移动
    public boolean canScrollVertically = true;
    public boolean canScrollHorizontally = true;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // When the gesture detector reports an event as handled, scaling and panning are skipped
        // for that event.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        float focusX = 0, focusY = 0;
        //获取手指数量
        final int pointerCount = event.getPointerCount();
        // Pans follow the average of all pointers, so a two-finger drag moves the image during a
        // pinch.
        for (int i = 0; i < pointerCount; i++) {
            focusX += event.getX(i);
            focusY += event.getY(i);
        }
        focusX /= pointerCount;
        focusY /= pointerCount;
        //新进入了一个手指，重置上次缩放的位置、
        if (pointerCount != lastPointerCount) {
            // Restarting from the current focus stops the image from jumping when the averaged
            // point shifts as a finger is added or lifted.
            dragStarted = false;
            lastFocusX = focusX;
            lastFocusY = focusY;
        }
        lastPointerCount = pointerCount;
        RectF imageRectF = this.getMatrixRectF();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the image overflows the view, the parent is told not to intercept, so a
                // scrolling container cannot take over the pan.
                if (imageRectF.width() > (float) getWidth() || imageRectF.height() > (float) getHeight()) {
                    ViewParent p = getParent();
                    p.requestDisallowInterceptTouchEvent(true);
                }

                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (imageRectF.width() > (float) getWidth() || imageRectF.height() > (float) getHeight()) {
                    ViewParent p = getParent();
                    p.requestDisallowInterceptTouchEvent(true);
                }
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;
                if (!dragStarted) {
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    dragStarted = distance >= 0.0F;
                }
                if (dragStarted && getDrawable() != null) {
                    canScrollVertically = true;
                    canScrollHorizontally = true;
                    // An axis where the image is smaller than the view gets no pan and is left out
                    // of the edge clamp below.
                    if (imageRectF.width() < (float) getWidth()) {
                        dx = 0F;
                        canScrollHorizontally = false;
                    }
                    if (imageRectF.height() < (float) getHeight()) {
                        dy = 0F;
                        canScrollVertically = false;
                    }
                    imageMatrix.postTranslate(dx, dy);
                    //约束移动范围
                    RectF rectF1 = getMatrixRectF();
                    //计算控件的宽高
                    float _W = (float) getWidth();
                    float _H = (float) getHeight();
                    float deltaX = 0f, deltaY = 0f;
                    // Pulls back a gap that shows at an edge; for example, a top at 40 moves up by
                    // 40. If opposite edges both show gaps, the bottom or right correction wins
                    // because it is assigned last.
                    if (rectF1.top > 0 && canScrollVertically) {
                        deltaY = -rectF1.top;
                    }
                    if (rectF1.bottom < _H && canScrollVertically) {
                        deltaY = _H - rectF1.bottom;
                    }
                    if (rectF1.left > 0 && canScrollHorizontally) {
                        deltaX = -rectF1.left;
                    }
                    if (rectF1.right < _W && canScrollHorizontally) {
                        deltaX = _W - rectF1.right;
                    }
                    imageMatrix.postTranslate(deltaX, deltaY);
                    setImageMatrix(imageMatrix);
                }
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float eventXLength = Math.abs(event.getX() - downX);
                float eventYLength = Math.abs(event.getY() - downY);
                // Resetting the count makes the next gesture restart its focus from scratch.
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float postGestureScale = this.getScale();
        float scaleFactor = detector.getScaleFactor();
        if (this.getDrawable() == null) {
            return true;
        }
        // The upper zoom limit is 4, unless the fit scale is already 4 or more, in which case it
        // is four times the fit. For example, minScale 0.54 gives 4.
        float maxScale = minScale < MAX_SCALE ? MAX_SCALE : minScale * MAX_SCALE;

        // Zooms in only below the max and out only above the min. The factor is trimmed so the
        // result lands exactly on a limit; for example, scale 3.5 with factor 1.3 would reach
        // 4.55, so the factor becomes 4 / 3.5, about 1.14.
        if ((postGestureScale < maxScale && scaleFactor > 1.0F) ||
                (postGestureScale > minScale && scaleFactor < 1.0F)) {
            if (postGestureScale * scaleFactor < minScale) {
                scaleFactor = minScale / postGestureScale;
            }
            if (postGestureScale * scaleFactor > maxScale) {
                scaleFactor = maxScale / postGestureScale;
            }

            //添加用于缩放的原点
            imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Scaling about the focus can open gaps at the edges, so the translation is corrected
            // before the matrix is applied.
            constrainTranslation();
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    /**
     * Adjusts imageMatrix without applying it, so callers must call setImageMatrix afterwards, as
     * onScale does.
     */
    public final void constrainTranslation() {
        //获取图片的 Rect
        RectF rectF = getMatrixRectF();
        //计算控件的宽高
        int _W = getWidth();
        int _H = getHeight();

        float deltaX = 0f, deltaY = 0f;
        // On an axis where the image covers the view, its edges are pulled flush with the view.
        if (rectF.width() >= _W) {
            if (rectF.left > 0) {
                deltaX = -rectF.left;
            }
            if (rectF.right < _W) {
                deltaX = _W - rectF.right;
            }
        }
        if (rectF.height() >= _H) {
            if (rectF.top > 0) {
                deltaY = -rectF.top;
            }
            if (rectF.bottom < _H) {
                deltaY = _H - rectF.bottom;
            }
        }
        // 左右都有空缺
        if (rectF.width() < _W) {
            // On an axis where the image is smaller than the view, it is centered: delta = W/2 -
            // (right - width/2). For example, W 1080, left 100 and right 600 shift it by 540 - 350
            // = 190.
            deltaX = _W * 0.5f - rectF.right + 0.5f * rectF.width();
        }
        // 上下都有空缺
        if (rectF.height() < _H) {
            deltaY = _H * 0.5f - rectF.bottom + 0.5f * rectF.height();
        }
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {

    }
}
