/*
 * Shows a bitmap fitted inside a padded area of the view and lays a shape path over it that can be
 * moved, pinch-zoomed and rotated. setShapePath stores the path and its bounds and picks a
 * starting scale and translation that center it in viewRect. If the view has no size yet, the path
 * is kept in pendingPath and applied again from onSizeChanged. onTouchEvent changes translateX/Y,
 * scaleX/Y and rotation, rebuilds displayPath from basePath when the rotation changes, and calls
 * updateMatrix to keep transformedBounds in step. onDraw dims everything outside the shape, while
 * getDrawBitmap returns the fitted bitmap with the inside of the shape cleared to transparent.
 */
package com.fenvaro.cutout.view;

import util.CutoutPath;
import util.CutoutMath;

import listeners.ShapeViewListener;

import models.ShapeItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ShapeView extends AlgorithmView {
    public final Context context;
    public Bitmap bitmap;
    public RectF bitmapRect;
    public final RectF viewRect = new RectF();
    public final Matrix bitmapMatrix = new Matrix();
    /**
     * Holds the path exactly as setShapePath received it, in its own coordinates. It is never
     * transformed, so each rotation step rebuilds displayPath from it and rotations do not
     * compound.
     */
    public final CutoutPath basePath;
    /**
     * basePath rotated by rotation about the center of pathBounds. Scale and translation are
     * applied only on the canvas when drawing.
     */
    public final CutoutPath displayPath;
    /**
     * Reusable copy of displayPath that is reset and refilled before each draw.
     */
    public final CutoutPath scratchPath;
    /**
     * Copy of a path given before layout, replayed by onSizeChanged while needsPathInit is set.
     */
    public final Path pendingPath = new Path();


    /**
     * Movement from the down point must exceed this in x or y before any move is acted on.
     */
    public int touchSlop = 0;
    /**
     * Bounds of basePath, unscaled and unrotated; updateMatrix and the rotation pivot both read
     * it.
     */
    public final RectF pathBounds = new RectF();
    /**
     * pathBounds after scale and translation in view coordinates, without rotation. Its center is
     * the pivot passed to CutoutMath.angle, and its half-size limits dragging.
     */
    public final RectF transformedBounds = new RectF();
    public float scaleX = 1;
    public float scaleY = 1;
    /**
     * Degrees; the % in the move handler keeps rotation within (-360, 360). lastAngle is the angle
     * from the previous move, used to form the per-move change.
     */
    public float rotation = 0, lastAngle = 0;
    public float baseScale = 1;

    // 平移
    public float translateX = 0, translateY = 0;
    public float touchX, touchY, lastTouchX, lastTouchY;
    public float downX, downY;

    // 缩放
    public float lastScaleX = 1f, lastScaleY = 1f;
    public float lastSpan = 1f;
    /**
     * Running sum of pinch changes; only its growth between two moves, held in lastZoomDelta,
     * turns into a scale change.
     */
    public float accumulatedZoom = 0.0f;
    public float lastZoomDelta = 0;
    public final Matrix shapeMatrix = new Matrix();
    public int padding = 20;
    public boolean dragEnabled = true;
    public boolean needsPathInit = false;
    /**
     * Start point passed to CutoutMath.angle; set on down, on up, and to the viewRect center by
     * setShapePath.
     */
    public float focusX, focusY;
    public int unusedCount;
    public String unusedText;
    public final Paint fillPaint;
    public final Paint clearPaint;
    public String saveName;
    public ShapeViewListener shapeViewListener;
    public Bitmap drawBitmap;


    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (Build.VERSION.SDK_INT < 29) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        basePath = new CutoutPath();
        displayPath = new CutoutPath();
        scratchPath = new CutoutPath();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();//获取touchSlop值

        CutoutMath.dpToPx(context, 3);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(1);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(120);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);

        clearPaint = new Paint();
        // CLEAR makes the pixels under the path fully transparent whatever the paint color; only
        // getDrawBitmap uses this paint.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
        clearPaint.setAlpha(0);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        // Replaces the initial 20 px, so the viewRect inset is 10 dp at any screen density.
        padding = CutoutMath.dpToPx(context, 10);

    }

    /**
     * Moves the translation so that a scale change keeps the shape's center where it was, then
     * recomputes transformedBounds. Example: pathBounds centerX 100, lastScaleX 1, scaleX 1.5
     * gives deltaX 150 - 100 = 50. translateX drops by 50, so the on-screen center translateX +
     * 100 stays put. When scale equals lastScale, the delta is 0 and only transformedBounds is
     * refreshed.
     */
    public final void updateMatrix() {
        shapeMatrix.reset();
        RectF bounds = new RectF(pathBounds.left * scaleX, pathBounds.top * scaleY, pathBounds.right * scaleX, pathBounds.bottom * scaleY);
        RectF lastScaleBounds = new RectF(pathBounds.left * lastScaleX, pathBounds.top * lastScaleY, pathBounds.right * lastScaleX, pathBounds.bottom * lastScaleY);
        float deltaX = (bounds.centerX() - lastScaleBounds.centerX());
        float deltaY = (bounds.centerY() - lastScaleBounds.centerY());
        translateX -= deltaX;
        translateY -= deltaY;
        shapeMatrix.postTranslate(translateX, translateY);
        shapeMatrix.mapRect(transformedBounds, bounds);
    }

    public void setShapeViewListener(ShapeViewListener shapeViewListener) {
        this.shapeViewListener = shapeViewListener;
    }

    /**
     * Requires bitmap to be set. It draws the bitmap with the same fit matrix as onDraw, then
     * erases the shape area, producing a view-sized image with a transparent hole.
     */
    public Bitmap getDrawBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(this.bitmap, bitmapMatrix, null);
        if (!displayPath.isEmpty()) {
            // The rotation is already baked into displayPath, so only translation and scale are
            // applied here, in the same order as in onDraw.
            canvas.translate(translateX, translateY);
            canvas.scale(scaleX, scaleY);
            scratchPath.reset();
            scratchPath.addPath(displayPath);
            canvas.drawPath(scratchPath, clearPaint);
        }
        return bitmap;
    }


    public ShapeItem getShapeItem() {
        return new ShapeItem();
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // 等待侦听view宽高
    }


    /**
     * Draws the fitted bitmap, then, if a shape is set, a dark overlay with the shape cut out of
     * it.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap bm = this.bitmap;
        if (bm != null) {
            canvas.drawBitmap(bm, bitmapMatrix, null);
            if (!displayPath.isEmpty()) {
                RectF layerBounds = new RectF(0, 0, getWidth(), getHeight());
                // The offscreen layer makes DST_OUT cut only the overlay drawn in it, not the
                // bitmap already on the canvas; restoreToCount composites the result.
                int checkpoint = canvas.saveLayer(layerBounds, null, Canvas.ALL_SAVE_FLAG);
                // The previous frame left fillPaint in DST_OUT mode, so its xfermode is cleared
                // before the overlay rectangle is painted.
                fillPaint.setXfermode(null);
                fillPaint.setColor(Color.BLACK);
                fillPaint.setAlpha(150);
                canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
                // DST_OUT at full alpha removes the overlay wherever the path is drawn, so the
                // bitmap shows undimmed inside the shape.
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                fillPaint.setAlpha(255);
                // draw mask
                canvas.translate(translateX, translateY);
                // Translate and then scale maps a path point p to translate + scale * p, the same
                // mapping updateMatrix uses for transformedBounds.
                canvas.scale(scaleX, scaleY);
                scratchPath.reset();
                scratchPath.addPath(displayPath);
                canvas.drawPath(scratchPath, fillPaint);
                canvas.restoreToCount(checkpoint);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // viewRect is the view minus padding on every side; both the bitmap fit and the path
        // placement use it.
        viewRect.set(padding, padding, w - padding, h - padding);

        Bitmap bm = this.bitmap;
        if (bm != null) {
            // now get display size
            bitmapRect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
            if (bm != null) {
                bitmapMatrix.reset();
                // The fit-center scale is the smaller of the two ratios. Example: viewRect
                // 1020x1860 and bitmap 2000x1000 give s = min(0.51, 1.86) = 0.51, so the bitmap
                // becomes 1020x510 and is shifted so its center lands on the viewRect center.
                float s = Math.min(
                        (viewRect.width() * 1f) / bm.getWidth(),
                        (viewRect.height() * 1f) / bm.getHeight());
                bitmapMatrix.postScale(s, s);
                bitmapMatrix.postTranslate(viewRect.centerX() - bitmapRect.centerX() * s,
                        viewRect.centerY() - bitmapRect.centerY() * s);
                invalidate();
            }
            // A path set before the first layout saw a zero-width viewRect; placing it again now
            // uses the real sizes.
            if (needsPathInit) {
                needsPathInit = false;
                setShapePath(pendingPath);
            }
        }
    }


    /**
     * Always returns true so the view keeps getting the rest of the gesture. Two pointers zoom and
     * rotate; one pointer drags.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // The down point is both the slop origin and the first reference for drag deltas and
            // for the rotation angle.
            case MotionEvent.ACTION_DOWN -> {
                downX = event.getX();
                downY = event.getY();
                focusX = downX;
                focusY = downY;
                lastTouchX = focusX;
                lastTouchY = focusY;
            }
            case MotionEvent.ACTION_MOVE -> {
                touchX = event.getX();
                touchY = event.getY();
                int dx = (int) (touchX - downX);
                int dy = (int) (touchY - downY);
                // Moves that stay within touchSlop of the down point change nothing, including
                // lastTouchX/Y.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    int size = event.getPointerCount();
                    //双指事件
                    if (size == 2) {
                        // Dragging stays off until ACTION_UP, so the finger left over after a
                        // pinch does not move the shape.
                        dragEnabled = false;
                        //手指之间的距离
                        float spanX = event.getX(0) - event.getX(1);
                        float spanY = event.getY(0) - event.getY(1);
                        float span = (float) Math.sqrt(spanY * spanY + spanX * spanX);
                        //到一定范围后进行放大缩小操作
                        float scaleFactor = (span - lastSpan) * 8;
                        float sz_diff = scaleFactor / (viewRect.width() + padding * 2);//矫正系数
                        accumulatedZoom += sz_diff;//累计缩放系数
                        float angle = CutoutMath.angle(transformedBounds.centerX(), transformedBounds.centerY(), focusX, focusY, touchX, touchY);
                        angle = angle % 360;
                        float da = angle - lastAngle;//两次角度只差，需要加到总角度中，以此计算出最终的角度
                        // Only small nonzero steps under 9 degrees are applied. Larger jumps, such
                        // as a wrap in the angle value, are ignored, though lastAngle still moves
                        // to the new angle.
                        if (da != 0 && Math.abs(da) < 9) {
                            rotation = (rotation + da) % 360;
                            // Snaps to exactly 0 when the shape is within 1 degree of upright and
                            // the current angle is also near 0.
                            if (Math.abs(rotation) < 1 && Math.abs(angle) < 2) {
                                rotation = 0;
                            }
                            // Rebuilds from the untouched basePath with the full rotation, not a
                            // step on top of the previous displayPath.
                            displayPath.reset();
                            displayPath.addPath(basePath);
                            shapeMatrix.reset();
                            shapeMatrix.setRotate(rotation, pathBounds.centerX(), pathBounds.centerY());
                            displayPath.transform(shapeMatrix);
                        }
                        lastAngle = angle;
                        // On the first pinch move after a release, lastZoomDelta is 0, so it is
                        // seeded here and zoomDelta comes out 0. Any large first change in span
                        // from the initial lastSpan is absorbed rather than applied.
                        if (lastZoomDelta == 0) {
                            lastZoomDelta = accumulatedZoom;
                        }
                        // The net effect per move is (span change) * 64 / view width. Example:
                        // span grows 10 px in a 1080 px view; 80 / 1080 ≈ 0.074, times 8 gives ≈
                        // 0.59 added to the scale.
                        float zoomDelta = (accumulatedZoom - lastZoomDelta) * 8;
                        lastZoomDelta = accumulatedZoom;
                        float newScaleX = scaleX + zoomDelta;
                        float newScaleY = scaleY + zoomDelta;
                        scaleX = newScaleX;
                        scaleY = newScaleY;
                        // The scale is clamped at 1 from below, so the first pinch raises any
                        // smaller starting scale from setShapePath to 1.
                        if (scaleX < 1) {
                            scaleX = 1;
                        }
                        if (scaleY < 1) {
                            scaleY = 1;
                        }

                        // updateMatrix reads lastScaleX/Y, so they are updated only after it has
                        // run.
                        updateMatrix();
                        invalidate();
                        lastScaleX = scaleX;
                        lastScaleY = scaleY;
                        lastSpan = span;
                    } else if (dragEnabled) {
                        float moveX = touchX - lastTouchX;
                        float moveY = touchY - lastTouchY;
                        float newTranslateX = translateX + moveX;
                        float newTranslateY = translateY + moveY;
                        // The drag limit uses half the current on-screen size. Example:
                        // transformedBounds 200 wide and viewRect 1000 wide allow translateX
                        // between -100 and 900; a move past that is dropped whole.
                        float elementWidth = transformedBounds.width() / 2;
                        float elementHeight = transformedBounds.height() / 2;
                        // 检查是否完全超出边界
                        if (!(newTranslateX < -elementWidth || newTranslateY < -elementHeight ||
                                newTranslateX > viewRect.width() - elementWidth || newTranslateY > viewRect.height() - elementHeight)) {
                            translateX += moveX;
                            translateY += moveY;
                            updateMatrix();
                        }

                        invalidate();
                    }
                    // Updated even when a drag was rejected, so rejected motion is discarded
                    // instead of building up.
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                }
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragEnabled = true;
                focusX = event.getX();
                focusY = event.getY();
                // Resetting lastZoomDelta makes the next pinch start from a zero step, as handled
                // above.
                lastZoomDelta = 0;
            }
        }
        return true;
    }

    /**
     * Does nothing while no bitmap is set. Rotation restarts at 0, and the shape is scaled and
     * centered from viewRect and the path bounds.
     */
    public void setShapePath(Path path) {
        Bitmap bm = this.bitmap;
        if (bm != null) {
            // Before layout, viewRect has zero width; the path is still processed now, but a copy
            // is kept so onSizeChanged can redo this with real sizes.
            this.needsPathInit = this.viewRect.width() == 0;
            if (this.needsPathInit) {
                pendingPath.set(path);
            }
            rotation = 0;
            lastAngle = 0;
            basePath.reset();
            basePath.addPath(path);
            basePath.computeBounds(pathBounds, true);
            displayPath.reset();
            displayPath.addPath(basePath);


            float heightRatio = 0, widthRatio = 0;
            widthRatio = viewRect.width() / pathBounds.width();
            heightRatio = viewRect.height() / pathBounds.height();
            // The start scale is half the average of the two fit ratios. Example: viewRect
            // 1000x1600 and pathBounds 200x400 give ratios 5 and 4, an average of 4.5 and a scale
            // of 2.25, so the shape shows at 450x900.
            float ratio = (widthRatio + heightRatio) / 2;
            baseScale = widthRatio;
            scaleX = ratio / 2;
            scaleY = ratio / 2;
            lastScaleX = scaleX;
            lastScaleY = scaleY;

            transformedBounds.set(0, 0, pathBounds.width() * scaleX, pathBounds.height() * scaleY);
            // Chosen so the scaled path center lands on the viewRect center under the
            // translate-then-scale mapping.
            translateX = viewRect.centerX() - pathBounds.centerX() * scaleX;
            translateY = viewRect.centerY() - pathBounds.centerY() * scaleY;
            focusX = viewRect.centerX();
            focusY = viewRect.centerY();
            // lastScale already equals scale here, so updateMatrix leaves the translation as is
            // and only fills transformedBounds.
            updateMatrix();
            invalidate();
        }
    }
}
