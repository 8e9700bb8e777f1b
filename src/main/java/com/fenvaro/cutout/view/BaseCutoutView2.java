/*
 * Interactive editor view for marking regions of a bitmap, which getDrawBitmap then makes
 * transparent, using freehand strokes, closed filled outlines, or a shape that can be moved,
 * scaled and rotated. onTouchEvent shifts each finger position by offset and passes it to
 * handleTouchPath, which maps it into bitmap pixels and, depending on operateMode, either grows
 * that mode's scratch path or drives the shape through handleShapeTouch, handleRotate and
 * updateCropRect. Finished strokes and committed shapes become CutoutData entries in
 * allOperations, and the first stackIndex of them, mirrored in activeOperations, are what undo and
 * redo step through. getDrawBitmap and getEraserBitmap replay the active entries onto a copy of
 * the source bitmap, and cropBitmapToContent trims a result to its content. Two-finger gestures
 * either pinch the shape or zoom and pan the whole view, after which updatePaintSizes rescales
 * brush, dash and handle sizes by the zoom.
 */
package com.fenvaro.cutout.view;

import utils.CutoutBitmapUtils;
import utils.CutoutMath;
import utils.CutoutPath;

import handles.CropHandles;

import layers.CutoutLayerView;
import layers.CutoutListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.fenvaro.cutout.R;
import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;
import com.google.android.gms.internal.play_billing.m0_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Nearly all state is public, mutable and shared between the touch handlers: the working point,
 * the shape's scales, rotation and box, and the two history lists. Drawing is done by the two
 * child CutoutLayerView layers, which invalidate and invalidateDrawView refresh.
 */
public abstract class BaseCutoutView2 extends DetailView {
    public static final int DEFAULT_MODE = 0;
    public BitmapShader shader;
    /**
     * Horizontal and vertical shift that contentBounds' top-left adds to the box center in view
     * pixels, set by updateCropRect. Callers subtract it from a stored center so the next
     * updateCropRect puts the box back where it was.
     */
    public float shapeOffsetX;
    public float shapeOffsetY;
    public Bitmap cachedBitmap;
    /**
     * Mutable copy of sourceBitmap rebuilt by each getDrawBitmap or getEraserBitmap call. Those
     * methods return this field, so a later call makes it point to a new bitmap.
     */
    public Bitmap drawBitmap;
    /**
     * Finger position at ACTION_DOWN in view pixels, with offset already added to y. Touch-up and
     * the slop test during moves measure distance from here.
     */
    public float downX;
    public float downY;
    public Bitmap previewBitmap;
    /**
     * Current working point: the latest finger x, and the latest finger y plus offset, in view
     * pixels.
     */
    public float touchX;
    public float touchY;
    public String saveName;
    /**
     * Working point of the previous move. It is used for the 0.1 px movement test and for the
     * direction of edge scaling.
     */
    public float lastX;
    public float lastY;
    public CutoutListener cutoutListener;
    /**
     * Set at ACTION_DOWN, at touch-up and by setShapePath. handleRotate measures the angle and
     * distance of a rotate or scale gesture from it.
     */
    public float startTouchX;
    public float startTouchY;
    /**
     * Box center recorded at touch-up or by setShapePath. Rotate, pinch and edge-scale steps
     * re-place the box around this point.
     */
    public float rectCenterX;
    public float rectCenterY;
    public String secondaryName;
    /**
     * Integer view position at the previous handleShapeTouch call. The snap-to-center test
     * compares against it to detect moves under 3 px.
     */
    public float lastEventX;
    public float lastEventY;
    public Canvas drawCanvas;
    /**
     * The gesture's path in bitmap pixels. Touch-up stores this object itself in a CutoutData, so
     * each ACTION_DOWN creates a new instance instead of resetting it.
     */
    public CutoutPath currentPath;
    /**
     * Obtained on the first event of a gesture and dropped at touch-up. Its velocities only decide
     * whether a two-finger zoom also pans.
     */
    public VelocityTracker velocityTracker;
    /**
     * Offset from the box center to the grab point, in bitmap units, so a drag from inside the box
     * keeps the grabbed point under the finger. It is zeroed for every other shape mode.
     */
    public float dragOffsetX;
    public float dragOffsetY;
    /**
     * Scratch matrix that handleTouchPath rebuilds on every call to map view points into bitmap
     * pixels.
     */
    public final Matrix inverseMatrix = new Matrix();
    /**
     * Bitmap-to-view fit: the uniform fitScale followed by the centering translation.
     */
    public final Matrix displayMatrix = new Matrix();
    /**
     * View-pixel position of the fitted bitmap's top-left corner when bitmapRect starts at the
     * origin, as setBitmap and onSizeChanged create it.
     */
    public float imageOffsetX = 0.0f;
    public float imageOffsetY = 0.0f;
    /**
     * View bounds inset by padding on every side. The bitmap is fitted into this rectangle.
     */
    public final RectF viewRect = new RectF();
    public int padding = 20;
    /**
     * Bounding box, in view pixels, of the points touched by recorded strokes and the boxes of
     * committed shapes. updateFitMatrix starts it inverted, so the first min/max takes the touched
     * point.
     */
    public float cropLeft = 0.0f;
    public float cropRight = 0.0f;
    public float cropBottom = 0.0f;
    public float cropTop = 0.0f;
    /**
     * Brush width in bitmap pixels, used when strokes are recorded and when they are replayed.
     * updateFitMatrix, updatePaintSizes and setPaintSize recompute it from paintSizeDp.
     */
    public float strokeWidth = 10.0f;
    public float paintSizeDp = 10.0f;
    public float paintSize = 10.0f;
    public float halfPaintSize = 25.0f;
    public boolean preview = false;
    public final Matrix baseMatrix = new Matrix();
    public boolean dirty = false;
    public final Matrix tempMatrix = new Matrix();
    public int halfCropSize = 150;
    public int cropSize = 300;
    /**
     * False from ACTION_DOWN until touch-up. handleShapeTouch moves the shape only while it is
     * false.
     */
    public boolean isUp = true;
    public int touchSlop = 0;
    public boolean drawEnabled = true;
    /**
     * Number of allOperations entries currently applied. undo and redo rebuild activeOperations as
     * the first stackIndex entries, and recording a new entry drops everything past it.
     */
    public int stackIndex = 0;
    public final ArrayList<CutoutData> activeOperations = new ArrayList<>();
    public final ArrayList<CutoutData> allOperations = new ArrayList<>();
    /**
     * Translation stored with a committed shape. Together with the scale pair, it becomes the
     * canvas transform when the entry is replayed.
     */
    public float anchorX = 0.0f;
    public float anchorY = 0.0f;
    /**
     * Hit boxes, in view pixels, for the shape's corner handles. updateCropRect re-centres them on
     * the rotated top-left, bottom-right and top-right corners.
     */
    public final Rect topLeftHandle = new Rect();
    public final Rect bottomRightHandle = new Rect();
    public final Rect topRightHandle = new Rect();
    /**
     * Axis-aligned box around the unrotated shape, in view pixels, including boxPadding on each
     * side.
     */
    public final RectF cropRect = new RectF();
    /**
     * Box corners stored as x,y pairs in the order top-left, top-right, bottom-left, bottom-right.
     * cornerPoints are unrotated, mappedCorners are rotated about the box center, and
     * scaledCorners are the rotated corners pulled halfway toward the center.
     */
    public final float[] mappedCorners = new float[8];
    public final float[] cornerPoints = new float[8];
    public final float[] scaledCorners = new float[8];
    /**
     * Bounds of the shape path in its own units. They are taken from savedPath when a shape is
     * set, and from transformedPath after each edge-scale step.
     */
    public final RectF contentBounds = new RectF();
    /**
     * Multipliers from shape path units to bitmap pixels. handleRotate adds the same step to both
     * and clamps each to at least 1.
     */
    public float widthScale = 1.0f;
    public float heightScale = 1.0f;
    /**
     * Shape rotation in degrees about its center. handleRotate applies it to transformedPath, and
     * updateCropRect uses it to place the handles.
     */
    public float rotation = 0.0f;
    /**
     * Angle returned by the previous handleRotate call; setShapePath resets it to 0.
     */
    public float lastAngle = 0.0f;
    /**
     * View pixels per bitmap pixel on each axis of viewRect, before the minimum is taken. The
     * shape code converts between units with these values rather than with fitScale.
     */
    public float bitmapScaleX = 1.0f;
    public float bitmapScaleY = 1.0f;
    public final int boxPadding = 20;
    /**
     * Scratch matrix shared by updateCropRect, handleRotate and the edge-scaling code. Each use
     * resets or overwrites it first.
     */
    public final Matrix transformMatrix = new Matrix();
    /**
     * Vertical shift added to every finger y. baseOffset is the unzoomed value, and
     * updatePaintSizes and setOffset divide it by zoom to get offset.
     */
    public float offset = 60.0f;
    public float baseOffset = 60.0f;
    public boolean showPoint = false;
    public int handleSize = 30;
    public final int baseHandleSize = 30;
    public int defaultColor = Color.BLUE;
    public boolean handleDragging = false;
    public boolean moved = false;
    public boolean alignedX = false;
    public boolean alignedY = false;
    public boolean shouldUpdate = true;
    public int saveType = 3;
    public int shapeType = 0;
    public boolean isSaving = false;
    /**
     * How touches are handled: 0 records a closed outline that getDrawBitmap fills, 1 records a
     * stroke on polyline, 2 drives the shape, and 3 records a stroke on curveStroke. The number is
     * stored in each CutoutData as mode.
     */
    public int operateMode = 0;
    /**
     * Undo/redo status given to the listener: 3 for an empty history, 2 at the newest entry, 1
     * with everything undone, 0 in between.
     */
    public int state = 3;
    /**
     * Part of the shape the gesture manipulates, chosen on touch-down by handleShapeTouch: 0
     * moves, 1 clears, 3 scales and rotates, 4 commits, 5 to 8 scale the left, top, right or
     * bottom edge, and 9 means outside. A second finger sets 2 for a pinch, and touch-up resets it
     * to 0.
     */
    public int shapeMode = 0;
    /**
     * Finger spacing at the previous two-finger step. Pinch and zoom steps use the change since
     * then.
     */
    public float pinchStartDistance = 1.0f;
    /**
     * Uniform bitmap-to-view scale chosen by updateFitMatrix. It stays 0 until that method runs
     * with a bitmap.
     */
    public float fitScale = 0.0f;
    /**
     * Scale input for the shape: set to a CutoutMath.getDistance result for the corner handle, and
     * accumulated for pinches. handleRotate turns its change since lastScaleDelta into a scale
     * step.
     */
    public float scaleDelta = 0.0f;
    public float lastScaleDelta = 0.0f;
    public boolean needsRedraw = false;
    /**
     * Set on touch-down when an edge handle was hit. It tells touch-up to copy transformedPath
     * into savedPath.
     */
    public boolean edgeScaled = false;
    /**
     * Set by setCutoutParameter. It stops updateFitMatrix from resetting restored crop bounds.
     */
    public boolean hasParameter = false;
    /**
     * Cleared once a shape pinch starts, so the single-finger path code ignores the rest of the
     * gesture; touch-up sets it again.
     */
    public boolean tapCandidate = true;
    /**
     * Positions of pointers 0 and 1 when the second finger lands. They are used to measure pan
     * distance and to check at pointer-up whether pointer 0 stayed put.
     */
    public float firstPointerX = 0.0f;
    public float secondPointerX = 0.0f;
    public float firstPointerY = 0.0f;
    public float secondPointerY = 0.0f;
    public boolean doubleTap = false;
    /**
     * Time of the last touch that moved under 2 px; the next ACTION_DOWN within 500 ms sets
     * doubleTap.
     */
    public long lastTapTime = 0;
    /**
     * Scale of this view, applied through setScaleX and setScaleY and held between 1 and 8.
     */
    public float zoom = 1.0f;
    /**
     * True from the second finger's landing until touch-up. It blocks single-finger path extension
     * and makes touch-up decide whether to keep the stroke and call updatePaintSizes.
     */
    public boolean isZooming = false;
    public final float dashLength = 25.0f;
    public float shadowRadius = 2.0f;
    public final float baseShadowRadiusValue = 2.0f;
    public int shadowColor = Color.WHITE;
    /**
     * Set once the single finger has moved past the zoom-dependent slop. While it is clear, a
     * second finger landing or a touch-up after a zoom discards the scratch stroke.
     */
    public boolean pendingTap = false;
    /**
     * Set at pointer-up when nothing was drawn and pointer 0 stayed within 50 px. It makes
     * touch-up discard the stroke.
     */
    public boolean resetOnUp = false;
    /**
     * Child layers stacked over this view. Moves refresh only the foreground, and the end of a
     * gesture also refreshes the background.
     */
    public final CutoutLayerView foregroundView;
    public final CutoutLayerView backgroundView;
    public final Context context;
    /**
     * Edge-handle hit areas for the shape. updateCropRect gives it the rotated corners and the
     * inner corners.
     */
    public final CropHandles handleRects;
    public final PaintFlagsDrawFilter drawFilter;
    public final Paint clearPaint;
    public final Paint strokePaint;
    public final Paint smoothPaint;
    public final Paint outlinePaint;
    public final int dashWidth;
    public final Paint dashedPaint;
    public final Paint eraserStrokePaint;
    public final Paint maskPaint;
    public final Paint shadowPaint;
    public final Paint fillPaint;
    public final Paint borderPaint;
    public final BitmapDrawable tileDrawable;
    public final ShapeDrawable shapeDrawable;
    /**
     * Scratch paths in bitmap pixels for modes 1 and 3, and below for mode 0. handleTouchPath
     * resets them after recording a stroke.
     */
    public final CutoutPath polyline;
    public final CutoutPath curveStroke;
    public final CutoutPath shapePath;
    /**
     * The shape as loaded or as last edge-scaled, without rotation. handleRotate rebuilds
     * transformedPath from it, so changes made only to transformedPath survive a rotate step only
     * after they are copied back here.
     */
    public final CutoutPath savedPath;
    public final CutoutPath mainStroke;
    /**
     * The shape as shown and as committed: savedPath with the rotation applied, or scaled in place
     * by edge handles.
     */
    public final CutoutPath transformedPath;
    /**
     * The gesture in view pixels, and below the same points shifted by the image offset.
     * screenPath is copied into each recorded stroke.
     */
    public final Path screenPath;
    public final Path imagePath;
    public final Drawable topLeftIcon;
    public final Drawable bottomRightIcon;
    public final Drawable rotateIcon;

    public BaseCutoutView2(Context context) {
        this(context, null);
    }

    public BaseCutoutView2(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Builds both layers and every paint up front. Sizes that depend on the bitmap (stroke and
     * dash widths) are provisional here, and updateFitMatrix rescales them once a bitmap and a
     * size are known.
     */
    public BaseCutoutView2(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // The background is added first, so the foreground, added second, draws over it.
        foregroundView = new CutoutLayerView(this, context, 1);
        backgroundView = new CutoutLayerView(this, context, 0);
        addView(backgroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(foregroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.context = context;
        this.padding = CutoutMath.dpToPx(context, 10.0f);
        // Negative 50 dp: since touchY is the finger y plus offset, the working point sits above
        // the fingertip.
        float offsetPx = CutoutMath.dpToPx(context, -50.0f);
        baseOffset = offsetPx;
        this.offset = offsetPx;
        this.shadowColor = getResources().getColor(R.color.cutout_color_shadow);
        new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL);
        Resources resources = context.getResources();
        this.handleRects = new CropHandles(resources);
        resources.getColor(R.color.cutout_holo_blue_light);
        // Sets flags 3, anti-alias plus bitmap filtering. getDrawBitmap and getEraserBitmap
        // install this filter on their canvases.
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        this.handleSize = resources.getDimensionPixelSize(R.dimen.crop__selector_size);
        float strokePx = CutoutMath.dpToPx(context, this.paintSize);
        this.strokeWidth = strokePx;
        // Truncated to whole pixels; for example, a 31.5 px stroke gives 15.
        this.halfPaintSize = (int) (strokePx * 0.5f);
        Paint paint = new Paint();
        this.clearPaint = paint;
        paint.setAlpha(80);
        Paint paint2 = new Paint();
        this.strokePaint = paint2;
        paint2.setAntiAlias(true);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.BLUE);
        Paint smooth = new Paint();
        this.smoothPaint = smooth;
        smooth.setAntiAlias(true);
        this.smoothPaint.setStrokeJoin(Paint.Join.ROUND);
        this.smoothPaint.setStrokeCap(Paint.Cap.ROUND);
        this.smoothPaint.setAlpha(254);
        Paint paint3 = new Paint();
        this.outlinePaint = paint3;
        paint3.setAntiAlias(true);
        this.outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        this.outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.outlinePaint.setStrokeWidth(2.0f);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setAlpha(125);
        this.outlinePaint.setColor(Color.WHITE);
        this.dashWidth = resources.getDimensionPixelSize(R.dimen.cutout_dash_width);
        Paint paint4 = new Paint();
        this.dashedPaint = paint4;
        paint4.setAntiAlias(true);
        this.dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        this.dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        this.dashedPaint.setStrokeWidth(this.dashWidth);
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setColor(Color.RED);
        Paint paint5 = this.dashedPaint;
        // Dashes 20 px on and 20 px off, starting 10 px into the pattern. updateFitMatrix and
        // updatePaintSizes replace this effect with scaled lengths.
        paint5.setPathEffect(new DashPathEffect(new float[]{20.0f, 20.0f}, 10.0f));
        // Flags 5 give anti-aliasing plus dithering.
        Paint paint6 = new Paint(5);
        this.eraserStrokePaint = paint6;
        paint6.setAntiAlias(true);
        this.eraserStrokePaint.setColor(Color.RED);
        this.eraserStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserStrokePaint.setStyle(Paint.Style.STROKE);
        this.eraserStrokePaint.setStrokeWidth(this.strokeWidth);
        Paint paint7 = new Paint();
        this.maskPaint = paint7;
        // DST_IN keeps the destination only as opaque as the source. With alpha 0, every pixel
        // this paint covers becomes fully transparent, which is how replayed entries cut the
        // bitmap.
        paint7.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setDither(true);
        this.maskPaint.setAlpha(0);
        this.maskPaint.setStyle(Paint.Style.STROKE);
        this.maskPaint.setStrokeJoin(Paint.Join.ROUND);
        this.maskPaint.setStrokeCap(Paint.Cap.ROUND);
        this.maskPaint.setStrokeWidth(this.strokeWidth);
        Paint paint8 = new Paint(1);
        this.shadowPaint = paint8;
        paint8.setColor(-1);
        this.shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        this.shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        this.shadowPaint.setStyle(Paint.Style.STROKE);
        this.shadowPaint.setStrokeWidth(5.0f);
        this.shadowPaint.setAlpha(200);
        Paint paint9 = this.shadowPaint;
        float f2 = this.shadowRadius;
        // Radius and both shadow offsets use the same value. updatePaintSizes sets the layer again
        // when zoom changes.
        paint9.setShadowLayer(f2, f2, f2, this.shadowColor);
        int color2 = getResources().getColor(R.color.cutout_color_fill);
        Paint paint10 = new Paint();
        this.fillPaint = paint10;
        paint10.setStrokeJoin(Paint.Join.ROUND);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND);
        this.fillPaint.setStrokeWidth(1.0f);
        this.fillPaint.setColor(color2);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.defaultColor = context.getResources().getColor(R.color.cutout_holo_blue_light);
        float c3 = CutoutMath.dpToPx(context, 2.0f);
        Paint paint11 = new Paint();
        this.borderPaint = paint11;
        paint11.setAntiAlias(true);
        this.borderPaint.setStrokeJoin(Paint.Join.ROUND);
        this.borderPaint.setStrokeCap(Paint.Cap.ROUND);
        this.borderPaint.setStrokeWidth(c3);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(this.defaultColor);
        Bitmap tileBitmap = CutoutBitmapUtils.getTileBitmap(context);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), tileBitmap);
        this.tileDrawable = bitmapDrawable;
        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
        bitmapDrawable.setTileModeXY(tileMode, tileMode);
        this.tileDrawable.setDither(true);
        // The square shapeDrawable is sized from these: a 50 dp half side and a 100 dp full side.
        // updatePaintSizes later divides cropSize by zoom.
        int c4 = CutoutMath.dpToPx(context, 50.0f);
        this.halfCropSize = c4;
        this.cropSize = c4 * 2;
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        this.shapeDrawable = shapeDrawable;
        int i2 = this.cropSize;
        shapeDrawable.setBounds(0, 0, i2, i2);
        this.baseMatrix.setScale(1.0f, 1.0f);
        this.polyline = new CutoutPath();
        this.curveStroke = new CutoutPath();
        this.shapePath = new CutoutPath();
        this.savedPath = new CutoutPath();
        this.mainStroke = new CutoutPath();
        this.transformedPath = new CutoutPath();
        this.screenPath = new Path();
        this.imagePath = new Path();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.topLeftIcon = resources.getDrawable(R.drawable.crop__ic_handle_top_left);
        this.bottomRightIcon = resources.getDrawable(R.drawable.crop__ic_handle_bottom_right);
        this.rotateIcon = resources.getDrawable(R.drawable.ic_rotate);
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.handle_size);
        // The handles start at the origin. updateCropRect moves them with offset, which keeps
        // their size.
        this.topLeftHandle.set(0, 0, dimensionPixelSize, dimensionPixelSize);
        this.bottomRightHandle.set(0, 0, dimensionPixelSize, dimensionPixelSize);
        this.topRightHandle.set(0, 0, dimensionPixelSize, dimensionPixelSize);
        CutoutMath.dpToPx(context, 1.0f);
    }

    /**
     * Computes the undo/redo state from the history size and stackIndex: 3 for an empty history, 2
     * when stackIndex is at the end, 1 when it is 0, otherwise 0. With 3 entries, stackIndex 3
     * gives 2, 0 gives 1 and 1 gives 0. The size test comes first, so an empty history gives 3
     * even though stackIndex is then also 0.
     */
    private int getCurrentSate() {
        int size = this.allOperations.size();
        if (size == 0) {
            return 3;
        }
        int i = this.stackIndex;
        if (i == size) {
            return 2;
        }
        return i == 0 ? 1 : 0;
    }

    /**
     * Grows the crop bounds to contain rectF; for example, bounds from 100 to 300 and a rect from
     * 50 to 250 give 50 to 300. A null rect leaves them unchanged.
     */
    private void setBoundsLimit(RectF rectF) {
        if (rectF != null) {
            this.cropLeft = Math.min(this.cropLeft, rectF.left);
            this.cropRight = Math.max(this.cropRight, rectF.right);
            this.cropTop = Math.min(this.cropTop, rectF.top);
            this.cropBottom = Math.max(this.cropBottom, rectF.bottom);
        }
    }

    /**
     * Turns the shape on screen into a mode-2 history entry. The entry holds a new copy of
     * transformedPath, so resetting the scratch paths below does not change it. It also stores the
     * anchor translation and scale pair that getDrawBitmap and getEraserBitmap replay, and the
     * rotation. Does nothing while transformedPath is empty, so a call right after a commit adds
     * nothing.
     */
    public final void commitCurrentPath() {
        if (!this.transformedPath.isEmpty()) {
            this.drawEnabled = false;
            // Expands the crop bounds by the shape's box before they are copied into the entry.
            setBoundsLimit(this.cropRect);
            CutoutData cutoutData = new CutoutData();
            cutoutData.mode = 2;
            cutoutData.strokeWidth = 1.0f;
            this.currentPath = new CutoutPath();
            this.currentPath.addPath(this.transformedPath);
            cutoutData.translateX = this.anchorX;
            cutoutData.translateY = this.anchorY;
            cutoutData.scaleX = this.widthScale;
            cutoutData.scaleY = this.heightScale;
            float f = this.rotation;
            cutoutData.path = this.currentPath;
            cutoutData.left = this.cropLeft;
            cutoutData.right = this.cropRight;
            cutoutData.top = this.cropTop;
            cutoutData.bottom = this.cropBottom;
            cutoutData.rotation = f;
            this.activeOperations.add(cutoutData);
            this.allOperations.add(cutoutData);
            this.polyline.reset();
            this.curveStroke.reset();
            this.savedPath.reset();
            this.transformedPath.reset();
            // Both lists just received the entry, so they differ only if entries had been undone,
            // and then the redo tail is dropped. For example, with 5 recorded and 3 active, the
            // add makes 6 and 4; allOperations then becomes the 4 active entries and stackIndex
            // becomes 4.
            if (this.allOperations.size() != this.activeOperations.size()) {
                this.allOperations.clear();
                this.allOperations.addAll(this.activeOperations);
            }
            this.stackIndex = this.allOperations.size();
            this.state = 2;
            CutoutListener cutoutListener2 = this.cutoutListener;
            if (cutoutListener2 != null) {
                this.allOperations.size();
                // State 2: the new entry is the newest one, so undo is possible and redo is not.
                cutoutListener2.onStateChanged(2);
                this.cutoutListener.onShapeCleared();
            }
        }
    }

    /**
     * Fits the bitmap into viewRect with one uniform scale and centers it. For example, a viewRect
     * from 20 to 1020 wide by 1600 high with a 2000×2000 bitmap gives bitmapScaleX 0.5 and
     * bitmapScaleY 0.8, so fitScale 0.5, and imageOffsetX = 520 − 1000 × 0.5 = 20. Brush and dash
     * sizes are then divided by fitScale, so they are stored in bitmap pixels but look their dp
     * size on screen.
     */
    public final void updateFitMatrix() {
        if (this.sourceBitmap != null) {
            this.displayMatrix.reset();
            RectF rectF = this.viewRect;
            this.bitmapScaleX = (rectF.width() * 1.0f) / this.sourceBitmap.getWidth();
            this.bitmapScaleY = (rectF.height() * 1.0f) / ((float) this.sourceBitmap.getHeight());
            float min = Math.min(this.bitmapScaleX, this.bitmapScaleY);
            this.fitScale = min;
            this.displayMatrix.postScale(min, min);
            float centerX = rectF.centerX() - (this.bitmapRect.centerX() * this.fitScale);
            this.imageOffsetX = centerX;
            float centerY = rectF.centerY() - (this.bitmapRect.centerY() * this.fitScale);
            this.imageOffsetY = centerY;
            this.displayMatrix.postTranslate(centerX, centerY);
            // Places the working point at the view center until the next touch.
            this.touchX = (float) (this.viewWidth / 2);
            this.touchY = (float) (this.viewHeight / 2);
            float sizePx = CutoutMath.dpToPx(this.context, this.paintSizeDp);
            this.halfPaintSize = 0.5f * sizePx;
            // For example, 10 dp at 3 px per dp is 30 view pixels, which at fitScale 0.5 is a
            // 60-pixel stroke in the bitmap.
            this.strokeWidth = (int) (sizePx / this.fitScale);
            int i = (int) (((float) this.dashWidth) / this.fitScale);
            float f = this.dashLength / this.fitScale;
            this.dashedPaint.setPathEffect(new DashPathEffect(new float[]{f, f}, f / 2.0f));
            this.dashedPaint.setStrokeWidth((float) i);
            boolean z = this.hasParameter;
            // Fresh sessions only: the crop bounds start inverted (left and top at the view size,
            // right and bottom at 0) so the first touched point replaces them. Restored parameters
            // or existing entries keep their bounds.
            if (!z && this.activeOperations.size() == 0) {
                this.cropLeft = (float) this.viewWidth;
                this.cropTop = (float) this.viewHeight;
                this.cropRight = 0.0f;
                this.cropBottom = 0.0f;
            }
            invalidate();
        }
    }

    /**
     * Feeds one touch point, given in view pixels with offset applied, into the current mode. It
     * first undoes the fit: scale by 1/fitScale, shift by bitmapRect's scaled origin, then
     * subtract the scaled image offset. ACTION_DOWN starts paths, ACTION_MOVE extends them, and
     * ACTION_UP records the gesture as a history entry. Other actions, including cancel, do
     * nothing, and the call is ignored without a bitmap or bitmapRect.
     */
    public final void handleTouchPath(MotionEvent motionEvent, float f, float f2) {
        Path path = this.imagePath;
        CutoutPath cutoutPath = this.polyline;
        CutoutPath cutoutPath2 = this.curveStroke;
        CutoutPath cutoutPath3 = this.mainStroke;
        Path path2 = this.screenPath;
        if (!(this.sourceBitmap == null || this.inverseMatrix == null || this.bitmapRect == null)) {
            Matrix matrix = this.inverseMatrix;
            matrix.reset();
            float[] fArr = {f, f2};
            float f3 = 1.0f / this.fitScale;
            matrix.postScale(f3, f3);
            RectF rectF = new RectF();
            matrix.mapRect(rectF, this.bitmapRect);
            matrix.postTranslate(-rectF.left, -rectF.top);
            matrix.mapPoints(fArr);
            float f4 = this.imageOffsetX * f3;
            float f5 = this.imageOffsetY * f3;
            // For example, fitScale 0.5 and imageOffsetX 20 map view x 120 to 120 × 2 − 20 × 2 =
            // 200 bitmap pixels, which equals (120 − 20) / 0.5.
            float f6 = fArr[0] - f4;
            float f7 = fArr[1] - f5;
            // Stroke modes grow the crop bounds with every raw view point. Shape mode grows them
            // only on commit, and mode 3 does not grow them here.
            if (!(this.operateMode == 2 || this.operateMode == 3)) {
                this.cropLeft = Math.min(f, this.cropLeft);
                this.cropTop = Math.min(f2, this.cropTop);
                this.cropBottom = Math.max(f2, this.cropBottom);
                this.cropRight = Math.max(f, this.cropRight);
            }
            // 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE.
            switch (motionEvent.getAction()) {
                case 0: {
                    // A new object rather than a reset, because the previous one may now belong to
                    // a recorded entry.
                    this.currentPath = new CutoutPath();
                    int i = this.operateMode;
                    if (i == 3) {
                        cutoutPath2.moveTo(f6, f7);
                    } else if (i == 1) {
                        this.drawEnabled = false;
                        cutoutPath.moveTo(f6, f7);
                    } else if (i == 2) {
                        this.lastEventX = this.downX;
                        this.lastEventY = this.downY;
                        // Shape mode hit-tests the handles with the integer view point. lastEvent
                        // is seeded from the down point so the first move's snap test has a
                        // reference.
                        handleShapeTouch(f6, f7, true, (int) f, (int) f2);
                    } else if (i == 0) {
                        this.drawEnabled = false;
                        cutoutPath3.moveTo(f6, f7);
                    }
                    // Every mode, shape mode included, also starts currentPath, screenPath and
                    // imagePath.
                    this.currentPath.moveTo(f6, f7);
                    path2.moveTo(f, f2);
                    path.moveTo(f - this.imageOffsetX, f2 - this.imageOffsetY);
                    return;
                }
                case 1: {
                    // Shape gestures are not recorded on touch-up; shapes enter the history only
                    // through commitCurrentPath.
                    if (this.operateMode != 2) {
                        CutoutData cutoutData = new CutoutData();
                        // Mode 0 closes its outline so getDrawBitmap can fill it, and stores width
                        // 1. Other modes store the brush width in effect now, so later size
                        // changes do not alter recorded strokes.
                        if (this.operateMode == 0) {
                            cutoutData.strokeWidth = 1.0f;
                            cutoutPath3.close();
                            this.currentPath.close();
                            path2.close();
                        } else {
                            cutoutData.strokeWidth = this.strokeWidth;
                        }
                        cutoutData.mode = this.operateMode;
                        cutoutData.path = this.currentPath;
                        cutoutData.left = this.cropLeft;
                        cutoutData.right = this.cropRight;
                        cutoutData.top = this.cropTop;
                        cutoutData.bottom = this.cropBottom;
                        // screenPath is reset just below, so the entry keeps its own copy.
                        cutoutData.screenPath = new Path(path2);
                        this.activeOperations.add(cutoutData);
                        this.allOperations.add(cutoutData);
                        cutoutPath.reset();
                        cutoutPath2.reset();
                        cutoutPath3.reset();
                        path2.reset();
                        path.reset();
                        // Same redo-tail truncation as in commitCurrentPath.
                        if (this.allOperations.size() != this.activeOperations.size()) {
                            this.allOperations.clear();
                            this.allOperations.addAll(this.activeOperations);
                        }
                        this.stackIndex = this.allOperations.size();
                        this.state = 2;
                        CutoutListener cutoutListener2 = this.cutoutListener;
                        if (cutoutListener2 != null) {
                            cutoutListener2.onStateChanged(2);
                        }
                        break;
                    } else {
                        return;
                    }
                }
                case 2: {
                    int i2 = this.operateMode;
                    if (i2 == 3) {
                        cutoutPath2.lineTo(f6, f7);
                    } else if (i2 == 1) {
                        cutoutPath.lineTo(f6, f7);
                    } else if (i2 == 2) {
                        handleShapeTouch(f6, f7, false, (int) f, (int) f2);
                    } else if (i2 == 0) {
                        cutoutPath3.lineTo(f6, f7);
                    }
                    // currentPath can be null if a move arrives without a prior down reaching this
                    // method; in that case the path is started at the current point.
                    if (this.currentPath == null) {
                        this.currentPath = new CutoutPath();
                        this.currentPath.moveTo(f6, f7);
                    }
                    this.currentPath.lineTo(f6, f7);
                    path2.lineTo(f, f2);
                    path.lineTo(f - this.imageOffsetX, f2 - this.imageOffsetY);
                    return;
                }
                default:
                    return;
            }
        }
    }

    /**
     * Sends every event straight to this view's own onTouchEvent instead of the normal ViewGroup
     * dispatch. As a result, the child layers never receive touches and no interception step runs.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return onTouchEvent(motionEvent);
    }

    /**
     * Drives the shape from one point: f and f2 are the point in bitmap pixels, and i and i2 the
     * same point in view pixels with offset added. On touch-down (z true) it chooses shapeMode by
     * testing, in order, the four edge handles, the three corner handles and then the box itself.
     * On later moves while the finger is down, it recomputes the anchor and moves the box to the
     * finger, with a snap that holds the box when it is centered in the view.
     */
    public final void handleShapeTouch(float f, float f2, boolean z, int i, int i2) {
        RectF rectF = this.cropRect;
        if (z) {
            this.edgeScaled = false;
            // edge handles only work while the shape is (almost) unrotated
            boolean z2 = Math.abs(this.rotation) < 3.0f;
            // Subtracting offset removes the shift added to touchY, so the hit tests use the
            // fingertip's own position.
            if (this.handleRects.leftRect.contains((float) i, ((float) i2) - this.offset) && z2) {
                this.shapeMode = 5;
                this.handleDragging = true;
                this.edgeScaled = true;
            } else if (this.handleRects.topRect.contains((float) i, ((float) i2) - this.offset) && z2) {
                this.shapeMode = 6;
                this.handleDragging = true;
                this.edgeScaled = true;
            } else if (this.handleRects.rightRect.contains((float) i, ((float) i2) - this.offset) && z2) {
                this.shapeMode = 7;
                this.handleDragging = true;
                this.edgeScaled = true;
            } else if (this.handleRects.bottomRect.contains((float) i, ((float) i2) - this.offset) && z2) {
                this.shapeMode = 8;
                this.handleDragging = true;
                this.edgeScaled = true;
            } else if (this.topLeftHandle.contains(i, (int) (((float) i2) - this.offset))) {
                this.shapeMode = 1;
                this.handleDragging = false;
            } else if (this.bottomRightHandle.contains(i, (int) (((float) i2) - this.offset))) {
                this.shapeMode = 3;
                this.handleDragging = true;
            } else if (this.topRightHandle.contains(i, (int) (((float) i2) - this.offset))) {
                this.shapeMode = 4;
                this.handleDragging = false;
            } else if (rectF.contains((float) i, ((float) i2) - this.offset)) {
                this.shapeMode = 0;
                this.handleDragging = false;
                // Grab offset in bitmap units; for example, touching 40 px right of the box center
                // at bitmapScaleX 0.5 gives 80.
                this.dragOffsetX = (this.touchX - rectF.centerX()) / this.bitmapScaleX;
                this.dragOffsetY = (this.touchY - rectF.centerY()) / this.bitmapScaleY;
            } else {
                this.handleDragging = false;
                this.shapeMode = 9;
            }
        }
        int i3 = this.shapeMode;
        // needsRedraw is cleared only for touches outside the shape.
        if (i3 == 9) {
            this.needsRedraw = false;
        } else {
            this.needsRedraw = true;
        }
        // Modes 1 and 4 act on touch-down and again on each move while they stay selected. After
        // the first call the shape paths are empty, so repeated commits add nothing.
        switch (i3) {
            case 1:
                this.savedPath.reset();
                this.transformedPath.reset();
                CutoutListener cutoutListener2 = this.cutoutListener;
                if (cutoutListener2 != null) {
                    cutoutListener2.onShapeCleared();
                    break;
                }
                break;
            case 4:
                commitCurrentPath();
                break;
        }
        if (!z && !this.isUp) {
            int mode = this.shapeMode;
            if (mode != 9) {
                // Only a drag from inside the box keeps the grab offset; handle drags center the
                // box on the finger.
                if (mode != 0) {
                    this.dragOffsetX = 0.0f;
                    this.dragOffsetY = 0.0f;
                }
                // Snap to the view center during moves. If the box center is within 3 px of the
                // view center on an axis and the finger moved less than 3 px since the last event,
                // the box stays put; a larger move or a handle drag releases it. Corner scaling
                // (3) and pinch (2) always update.
                if (mode != 3 && mode != 2) {
                    this.alignedX = Math.abs(rectF.centerX() - ((float) (this.viewWidth / 2))) < 3.0f;
                    this.alignedY = Math.abs(rectF.centerY() - ((float) (this.viewHeight / 2))) < 3.0f;
                    float abs = Math.abs(((float) i) - this.lastEventX);
                    float abs2 = Math.abs(((float) i2) - this.lastEventY);
                    if (this.alignedX && abs < 3.0f) {
                        this.shouldUpdate = false;
                    }
                    if (this.alignedY && abs2 < 3.0f) {
                        this.shouldUpdate = false;
                    }
                    if ((!this.alignedX && !this.alignedY) || abs > 3.0f || abs2 > 3.0f || this.handleDragging) {
                        this.shouldUpdate = true;
                    }
                } else {
                    this.shouldUpdate = true;
                }
                if (this.shouldUpdate) {
                    RectF rectF2 = this.contentBounds;
                    // The anchor is derived from the shape's bounds, its scale and the bitmap
                    // point, then shifted back by the grab offset. commitCurrentPath stores it as
                    // the entry's translation.
                    this.anchorX = m0_2.C(rectF2.width() + rectF2.left, this.widthScale, 2.0f, f) - this.dragOffsetX;
                    float anchor = m0_2.C(rectF2.height() + rectF2.top, this.heightScale, 2.0f, f2);
                    float offsetY = this.dragOffsetY;
                    this.anchorY = anchor - offsetY;
                    // The box center is the finger in view pixels minus the grab offset converted
                    // back to view pixels.
                    updateCropRect((int) (((float) i) - (this.dragOffsetX * this.bitmapScaleX)), (int) (((float) i2) - (offsetY * this.bitmapScaleY)));
                }
                this.lastEventX = (float) i;
                this.lastEventY = (float) i2;
            }
        }
    }

    /**
     * Places the shape's box and handles around the view point (i, i2). The half extents are
     * contentBounds' size times scale times view-per-bitmap factor, halved; the box is shifted by
     * contentBounds' top-left scaled the same way and padded by boxPadding. For example,
     * contentBounds 100 wide at left 0, widthScale 4 and bitmapScaleX 0.5 give factor 1 and half
     * width 100, so center 500 yields left 380 and right 620.
     */
    public final void updateCropRect(int i, int i2) {
        float width = (this.widthScale * this.bitmapScaleX) / 2.0f;
        float height = (this.heightScale * this.bitmapScaleY) / 2.0f;
        float width2 = this.contentBounds.width() * width;
        float height2 = this.contentBounds.height() * height;
        float width3 = this.contentBounds.left * width;
        this.shapeOffsetX = width3;
        float height3 = this.contentBounds.top * height;
        this.shapeOffsetY = height3;
        float pad = this.boxPadding;
        RectF rectF = this.cropRect;
        // Edges are truncated to whole pixels.
        float f = (float) ((int) (((float) i) - width2 + width3 - pad));
        float f2 = (float) ((int) (((float) i2) - height2 + height3 - pad));
        float f3 = (float) ((int) (((float) i) + width2 + width3 + pad));
        float f4 = (float) ((int) (((float) i2) + height2 + height3 + pad));
        rectF.set(f, f2, f3, f4);
        float[] fArr = this.cornerPoints;
        fArr[0] = f;
        fArr[1] = f2;
        fArr[2] = f3;
        fArr[3] = f2;
        fArr[4] = f;
        fArr[5] = f4;
        fArr[6] = f3;
        fArr[7] = f4;
        this.transformMatrix.reset();
        this.transformMatrix.setRotate(this.rotation, rectF.centerX(), rectF.centerY());
        this.transformMatrix.mapPoints(this.mappedCorners, this.cornerPoints);
        // setScale replaces the rotation, so scaledCorners are the already rotated corners moved
        // halfway toward the box center.
        this.transformMatrix.setScale(0.5f, 0.5f, rectF.centerX(), rectF.centerY());
        this.transformMatrix.mapPoints(this.scaledCorners, this.mappedCorners);
        int i4 = (int) this.mappedCorners[0];
        Rect rect = this.topLeftHandle;
        // offset moves each handle by the gap between its center and the target corner, keeping
        // its size.
        rect.offset(i4 - rect.centerX(), ((int) this.mappedCorners[1]) - this.topLeftHandle.centerY());
        int i5 = (int) this.mappedCorners[6];
        Rect rect2 = this.bottomRightHandle;
        rect2.offset(i5 - rect2.centerX(), ((int) this.mappedCorners[7]) - this.bottomRightHandle.centerY());
        int i6 = (int) this.mappedCorners[2];
        Rect rect3 = this.topRightHandle;
        rect3.offset(i6 - rect3.centerX(), ((int) this.mappedCorners[3]) - this.topRightHandle.centerY());
        this.handleRects.setCorners(this.mappedCorners);
        this.handleRects.setInnerCorners(this.scaledCorners);
    }

    /**
     * Redraws only the foreground layer, which is what moves need; invalidate redraws both layers.
     */
    public final void invalidateDrawView() {
        View view = this.foregroundView;
        if (view != null) {
            view.invalidate();
        }
    }

    public float getBitmapRadio() {
        return this.bitmapRadio;
    }

    /**
     * Returns the touched-area bounds expanded by half the brush width; for example, left 100 with
     * strokeWidth 20 gives 90. If any edge is exactly 0, such as right and bottom at the start of
     * a session, the result is an empty rectangle.
     */
    public RectF getCropRectFScale() {
        RectF rectF = new RectF();
        if (!(this.cropLeft == 0.0f || this.cropTop == 0.0f || this.cropRight == 0.0f || this.cropBottom == 0.0f)) {
            float f = this.cropLeft;
            float f2 = this.cropTop;
            float f3 = this.cropRight;
            float f4 = this.cropBottom;
            float f5 = this.strokeWidth / 2.0f;
            rectF.set((float) ((int) (f - f5)), (float) ((int) (f2 - f5)), (float) ((int) (f3 + f5)), (float) ((int) f4 + f5));
        }
        return rectF;
    }

    /**
     * Applies the active history, in order, to a mutable copy of sourceBitmap using maskPaint, so
     * every painted area becomes transparent. Mode 1 strokes with each entry's own width, mode 2
     * fills the stored path under its translation and scale (the path was rotated when
     * transformedPath was built), mode 0 fills the closed outline, and other modes are skipped.
     * Requires a non-null sourceBitmap.
     */
    public Bitmap getDrawBitmap() {
        this.drawBitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
        this.drawCanvas = new Canvas(this.drawBitmap);
        this.drawCanvas.setDrawFilter(this.drawFilter);
        Iterator<CutoutData> it = this.activeOperations.iterator();
        while (it.hasNext()) {
            CutoutData next = it.next();
            int i = next.mode;
            if (i == 1) {
                this.maskPaint.setStyle(Paint.Style.STROKE);
                this.maskPaint.setStrokeWidth(next.strokeWidth);
                this.drawCanvas.drawPath(next.path, this.maskPaint);
            } else if (i == 2) {
                this.maskPaint.setMaskFilter((MaskFilter) null);
                this.maskPaint.setStrokeWidth(next.strokeWidth);
                this.maskPaint.setStyle(Paint.Style.FILL);
                this.drawCanvas.save();
                this.drawCanvas.translate(next.translateX, next.translateY);
                this.drawCanvas.scale(next.scaleX, next.scaleY);
                this.drawCanvas.drawPath(next.path, this.maskPaint);
                this.drawCanvas.restore();
            } else if (i == 0) {
                this.maskPaint.setStrokeWidth(next.strokeWidth);
                this.maskPaint.setStyle(Paint.Style.FILL);
                this.drawCanvas.drawPath(next.path, this.maskPaint);
            }
        }
        // Puts maskPaint back to stroke style without a mask filter, since the fill branches leave
        // it in FILL style.
        this.maskPaint.setMaskFilter((MaskFilter) null);
        this.maskPaint.setStyle(Paint.Style.STROKE);
        return this.drawBitmap;
    }

    /**
     * Renders the same active history visibly instead of cutting it. Mode 1 becomes red strokes,
     * mode 2 a red fill under its translation and scale, mode 0 the dashed outline, and any other
     * mode is drawn with maskPaint. Entries without a path are skipped. fillPaint stays red and
     * eraserStrokePaint keeps the last entry's width afterwards.
     */
    public Bitmap getEraserBitmap() {
        this.drawBitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
        this.drawCanvas = new Canvas(this.drawBitmap);
        this.drawCanvas.setDrawFilter(this.drawFilter);
        Iterator<CutoutData> it = this.activeOperations.iterator();
        while (it.hasNext()) {
            CutoutData next = it.next();
            int i = next.mode;
            Path path = next.path;
            if (path != null) {
                if (i == 1) {
                    this.eraserStrokePaint.setColor(Color.RED);
                    this.eraserStrokePaint.setStrokeWidth(next.strokeWidth);
                    this.drawCanvas.drawPath(next.path, this.eraserStrokePaint);
                } else if (i == 2) {
                    this.fillPaint.setColor(Color.RED);
                    this.drawCanvas.save();
                    this.drawCanvas.translate(next.translateX, next.translateY);
                    this.drawCanvas.scale(next.scaleX, next.scaleY);
                    this.drawCanvas.drawPath(next.path, this.fillPaint);
                    this.drawCanvas.restore();
                } else if (i == 0) {
                    this.drawCanvas.drawPath(path, this.dashedPaint);
                } else {
                    this.maskPaint.setStrokeWidth(next.strokeWidth);
                    this.drawCanvas.drawPath(next.path, this.maskPaint);
                }
            }
        }
        return this.drawBitmap;
    }

    /**
     * Number of undone entries that redo could restore; for example, 5 recorded with stackIndex 3
     * gives 2.
     */
    public int getNextSize() {
        return this.allOperations.size() - this.stackIndex;
    }

    public float getOffset() {
        return this.offset;
    }

    public int getOperateMode() {
        return this.operateMode;
    }

    public Bitmap getPreviewBitmap() {
        return this.previewBitmap;
    }

    public String getSaveName() {
        return this.saveName;
    }

    public int getSaveType() {
        return this.saveType;
    }

    public int getShapeMode() {
        return this.shapeMode;
    }

    public Path getShapePath() {
        return this.shapePath;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Trims a result bitmap to the area worth keeping and copies it into a new bitmap. If the
     * bitmap has transparent pixels, the opaque bounds plus a 10 dp margin are used; otherwise, or
     * when those bounds are empty, the bounds from getCropRectFScale are scaled from view to
     * bitmap pixels. The rectangle is clamped to the bitmap, and a null input or an empty clamped
     * rectangle returns sourceBitmap.
     */
    public final Bitmap cropBitmapToContent(Bitmap bitmap) {
        int margin = CutoutMath.dpToPx(this.context, 10.0f);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            boolean hasTransparentArea = CutoutBitmapUtils.hasTransparentArea(bitmap);
            RectF rectF = new RectF();
            if (hasTransparentArea) {
                rectF = CutoutBitmapUtils.getOpaqueBounds(bitmap);
            }
            if (rectF.width() == 0.0f || rectF.height() == 0.0f) {
                rectF = new RectF();
                // View-to-bitmap factors; for example, a 2000-pixel-wide bitmap on a
                // 1000-pixel-wide view gives 2, so a crop left of 100 becomes 200.
                float f = (((float) width) * 1.0f) / ((float) this.viewWidth);
                float f2 = (((float) height) * 1.0f) / ((float) this.viewHeight);
                Matrix matrix = new Matrix();
                matrix.setScale(f, f2);
                matrix.mapRect(rectF, getCropRectFScale());
            } else {
                rectF.set((float) ((int) (rectF.left - ((float) margin))), (float) ((int) (rectF.top - ((float) margin))), (float) ((int) (rectF.right + ((float) margin))), (float) ((int) rectF.bottom + margin));
            }
            if (rectF.left < 0.0f) {
                rectF.left = 0.0f;
            }
            if (rectF.top < 0.0f) {
                rectF.top = 0.0f;
            }
            if (rectF.right > ((float) width)) {
                rectF.right = (float) width;
            }
            if (rectF.bottom > ((float) height)) {
                rectF.bottom = (float) height;
            }
            if (rectF.width() <= 0.0f || rectF.height() <= 0.0f) {
                return this.sourceBitmap;
            }
            Bitmap createBitmap = Bitmap.createBitmap(bitmap, (int) rectF.left, (int) rectF.top, (int) rectF.width(), (int) rectF.height());
            // Drawing onto a new ARGB_8888 bitmap cleared to transparent gives the result an alpha
            // channel whatever the source config is.
            Bitmap createBitmap2 = Bitmap.createBitmap(createBitmap.getWidth(), createBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap2);
            canvas.drawColor(0);
            canvas.drawBitmap(createBitmap, 0.0f, 0.0f, (Paint) null);
            return createBitmap2;
        }
        return this.sourceBitmap;
    }

    /**
     * Steps back one entry, never below 0, and rebuilds activeOperations as the first stackIndex
     * entries of allOperations. allOperations is left intact, so redo can restore entries. For
     * example, 3 entries at stackIndex 3 leave 2 active and return state 0. The new state is both
     * stored and returned.
     */
    public final int undo() {
        this.stackIndex--;
        if (this.stackIndex <= 0) {
            this.stackIndex = 0;
        }
        this.activeOperations.clear();
        for (int i = 0; i < this.stackIndex; i++) {
            this.activeOperations.add(this.allOperations.get(i));
        }
        invalidate();
        int currentSate = getCurrentSate();
        this.state = currentSate;
        return currentSate;
    }

    /**
     * Redirects invalidation to both layers instead of this view. The null checks cover calls made
     * before the constructor has assigned the layers, such as during the superclass constructor.
     */
    @Override
    public final void invalidate() {
        View view = this.backgroundView;
        if (view != null) {
            view.invalidate();
        }
        View foreground = this.foregroundView;
        if (foreground != null) {
            foreground.invalidate();
        }
    }

    /**
     * Mirror of undo: one step forward, capped at the history size. For example, 5 entries at
     * stackIndex 3 give 4 active entries and state 0.
     */
    public final int redo() {
        this.stackIndex++;
        if (this.stackIndex >= this.allOperations.size()) {
            this.stackIndex = this.allOperations.size();
        }
        this.activeOperations.clear();
        for (int i = 0; i < this.stackIndex; i++) {
            this.activeOperations.add(this.allOperations.get(i));
        }
        invalidate();
        int currentSate = getCurrentSate();
        this.state = currentSate;
        return currentSate;
    }

    /**
     * Discards the scratch stroke paths of modes 0, 1 and 3 and their view-space copies without
     * recording anything. currentPath and the shape paths are left as they are.
     */
    public final void clearPaths() {
        this.polyline.reset();
        this.curveStroke.reset();
        this.mainStroke.reset();
        this.imagePath.reset();
        this.screenPath.reset();
    }

    /**
     * Rotates and scales the shape for the corner handle (z false) or a pinch (z true). The
     * rotation changes by the angle step since the previous call, measured around the box center
     * from startTouch to the current touch, and transformedPath is rebuilt from savedPath with the
     * total rotation. Both scales then grow by the change in scaleDelta, converted to bitmap units
     * and weighted 10 or 5, with a floor of 1.
     */
    public final void handleRotate(MotionEvent motionEvent, boolean z) {
        RectF rectF = this.cropRect;
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        float angle = CutoutMath.getAngle(centerX, centerY, this.startTouchX, this.startTouchY, this.touchX, this.touchY) % 360.0f;
        float f = angle - this.lastAngle;
        // ignore jumps of the angle, e.g. when it wraps around
        if (f != 0.0f && Math.abs(f) < 9.0f) {
            float f2 = (this.rotation + f) % 360.0f;
            this.rotation = f2;
            // A rotation under 1 degree with a current angle under 2 snaps to exactly 0, which
            // also re-enables the edge handles, since they need less than 3 degrees.
            if (Math.abs(f2) < 1.0f && Math.abs(angle) < 2.0f) {
                this.rotation = 0.0f;
            }
            this.transformedPath.reset();
            // Rebuilt from savedPath rather than rotated step by step. Edge scaling reaches this
            // only after touch-up copies transformedPath into savedPath.
            this.transformedPath.addPath(this.savedPath);
            this.transformMatrix.reset();
            Matrix matrix = this.transformMatrix;
            float f3 = this.rotation;
            RectF rectF2 = this.contentBounds;
            matrix.setRotate(f3, rectF2.centerX(), rectF2.centerY());
            this.transformedPath.transform(this.transformMatrix);
        }
        this.lastAngle = angle;
        // On the first call of a gesture, lastScaleDelta is still the 0 set at touch-up, so it
        // takes scaleDelta and the step is 0.
        if (this.lastScaleDelta == 0.0f) {
            this.lastScaleDelta = this.scaleDelta;
        }
        float step;
        if (!z) {
            // For example, a change of 0.1 at bitmapScaleX 0.5 adds 0.1 / 0.5 × 10 = 2 to each
            // scale.
            step = ((this.scaleDelta - this.lastScaleDelta) / this.bitmapScaleX) * 10.0f;
        } else {
            step = ((this.scaleDelta - this.lastScaleDelta) / this.bitmapScaleX) * 5.0f;
        }
        this.widthScale += step;
        this.heightScale += step;
        if (this.widthScale < 1.0f) {
            this.widthScale = 1.0f;
        }
        if (this.heightScale < 1.0f) {
            this.heightScale = 1.0f;
        }
        this.lastScaleDelta = this.scaleDelta;
        // Subtracting shapeOffset cancels the term that updateCropRect adds back, so the box stays
        // near rectCenter while it turns and grows.
        handleTouchPath(motionEvent, this.rectCenterX - this.shapeOffsetX, this.rectCenterY - this.shapeOffsetY);
    }

    /**
     * Recomputes every size that should look the same on screen after the view scale changes, by
     * dividing its base value by zoom. For example, 10 dp at 3 px per dp with zoom 2 gives 15 view
     * pixels, halfPaintSize 7.5 and, at fitScale 0.5, a 30-pixel bitmap stroke. Offset, dash, crop
     * size, handle size and shadow follow the same division. Touch-up calls it after a zoom.
     */
    public final void updatePaintSizes() {
        float sizePx = CutoutMath.dpToPx(this.context, this.paintSizeDp);
        float f = this.zoom;
        float f2 = sizePx / f;
        this.halfPaintSize = 0.5f * f2;
        this.strokeWidth = f2 / this.fitScale;
        this.offset = this.baseOffset / f;
        float dash = ((float) this.dashWidth) / f;
        float f3 = this.dashLength / f;
        this.dashedPaint.setPathEffect(new DashPathEffect(new float[]{f3, f3}, f3 / 2.0f));
        this.dashedPaint.setStrokeWidth(dash);
        this.maskPaint.setStrokeWidth(this.strokeWidth);
        this.eraserStrokePaint.setStrokeWidth(this.strokeWidth);
        this.cropSize = (int) (((float) (this.halfCropSize * 2)) / f);
        this.handleSize = (int) (((float) this.baseHandleSize) / f);
        float f4 = this.baseShadowRadiusValue / f;
        this.shadowRadius = f4;
        this.shadowPaint.setStrokeWidth(5.0f / f);
        Paint paint = this.shadowPaint;
        float f5 = this.shadowRadius;
        paint.setShadowLayer(f5, f5, f5, this.shadowColor);
    }

    /**
     * Keeps the view size and the inset viewRect current and refits the bitmap, so a bitmap set
     * before the first layout gets its fit here.
     */
    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        this.viewWidth = i;
        this.viewHeight = i2;
        this.viewRect.set((float) this.padding, (float) this.padding, (float) (i - this.padding), (float) (i2 - this.padding));
        if (this.sourceBitmap != null) {
            this.bitmapRect = new RectF(0.0f, 0.0f, (float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight());
            updateFitMatrix();
        }
    }

    /**
     * Main gesture handler. One finger draws or works the shape through handleTouchPath; two
     * fingers pinch the shape in shape mode, or otherwise zoom and pan the whole view. In preview,
     * single-finger events are consumed and ignored, and without a bitmap the superclass handles
     * the event. ACTION_UP and ACTION_CANCEL share a final block that decides whether the
     * gesture's stroke is recorded or discarded.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled;
        handle:
        {
            if (!this.preview || motionEvent.getPointerCount() != 1) {
                if (this.sourceBitmap == null) {
                    handled = super.onTouchEvent(motionEvent);
                } else {
                    // Coordinates are read from this copy; the original event goes to the velocity
                    // tracker.
                    MotionEvent event = MotionEvent.obtain(motionEvent);
                    if (this.velocityTracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    }
                    this.velocityTracker.addMovement(motionEvent);
                    // Masking makes pointer-down and pointer-up match whatever pointer index they
                    // carry.
                    int action = event.getAction() & 0xff;
                    if (action != MotionEvent.ACTION_DOWN) {
                        RectF rectF = this.cropRect;
                        if (action != MotionEvent.ACTION_UP) {
                            if (action == MotionEvent.ACTION_MOVE) {
                                this.touchX = event.getX();
                                this.touchY = event.getY() + this.offset;
                                float dx = this.touchX - this.lastX;
                                float dy = this.touchY - this.lastY;
                                // Movements of 0.1 px or less on both axes are ignored.
                                this.moved = Math.abs(dx) > 0.1f || Math.abs(dy) > 0.1f;
                                if (this.moved) {
                                    if (event.getPointerCount() == 2) {
                                        // Pinch the shape: the change in finger spacing, times 8,
                                        // divided by twice the view width, is added to scaleDelta.
                                        // For example, +50 px on a 1000-pixel view adds 0.2.
                                        if (this.operateMode == 2 && this.shapeMode == 2 && !this.preview) {
                                            this.tapCandidate = false;
                                            float spacing = getFingerSpacing(event);
                                            float delta = (spacing - this.pinchStartDistance) * 8.0f;
                                            this.scaleDelta = delta / this.viewWidth / 2.0f + this.scaleDelta;
                                            handleRotate(event, true);
                                            this.pinchStartDistance = spacing;
                                        } else {
                                            float x0 = event.getX(0);
                                            float x1 = event.getX(1);
                                            float y0 = event.getY(0);
                                            float y1 = event.getY(1);
                                            double d1 = x0 - this.firstPointerX;
                                            double d2 = x1 - this.secondPointerX;
                                            double d3 = y0 - this.firstPointerY;
                                            double d4 = y1 - this.secondPointerY;
                                            this.velocityTracker.computeCurrentVelocity(1000);
                                            float velocity = Math.abs(this.velocityTracker.getXVelocity());
                                            float velocity2 = Math.abs(this.velocityTracker.getYVelocity());
                                            // Pan only when zoomed in and moving on both axes: the
                                            // pivot moves against the average finger displacement
                                            // since the second finger landed. The branches below
                                            // clamp a pivot that has left the view; for example,
                                            // (−30, 40) becomes (0, 40).
                                            if (this.zoom > 1.0f && velocity > 0.0f && velocity2 > 0.0f) {
                                                float pivotX = 0.0f;
                                                float newPivotX = getPivotX() + -(float) (d2 / 2.0 + d1 / 2.0);
                                                float pivotY = getPivotY() + -(float) (d4 / 2.0 + d3 / 2.0);
                                                if (newPivotX < 0.0f && pivotY < 0.0f) {
                                                    pivotY = 0.0f;
                                                } else if (newPivotX > 0.0f && pivotY < 0.0f) {
                                                    if (newPivotX > getWidth()) {
                                                        pivotX = getWidth();
                                                        pivotY = 0.0f;
                                                    } else {
                                                        pivotY = 0.0f;
                                                        pivotX = newPivotX;
                                                    }
                                                } else if (newPivotX < 0.0f && pivotY > 0.0f) {
                                                    if (pivotY > getHeight()) {
                                                        pivotY = getHeight();
                                                    }
                                                } else {
                                                    pivotX = newPivotX > getWidth() ? getWidth() : newPivotX;
                                                    if (pivotY > getHeight()) {
                                                        pivotY = getHeight();
                                                    }
                                                }
                                                setPivotX(pivotX);
                                                setPivotY(pivotY);
                                            }
                                            // Zoom: each pixel of spacing change moves zoom by 3 /
                                            // width; for example, +100 px on a 1000-pixel view
                                            // adds 0.3. The result is held between 1 and 8 and
                                            // applied only when it changes.
                                            this.isZooming = true;
                                            float zoomSpacing = getFingerSpacing(event);
                                            double d5 = (zoomSpacing - this.pinchStartDistance) * 3.0f;
                                            this.pinchStartDistance = zoomSpacing;
                                            double d6 = this.zoom;
                                            float newZoom = (float) (d5 / getWidth() + d6);
                                            float clampedZoom = 1.0f;
                                            if (!(newZoom <= 1.0f)) {
                                                if (newZoom >= 8.0f) {
                                                    clampedZoom = 8.0f;
                                                } else {
                                                    clampedZoom = newZoom;
                                                }
                                            }
                                            if (this.zoom != clampedZoom) {
                                                this.zoom = clampedZoom;
                                                setScale(clampedZoom);
                                            }
                                        }
                                        invalidateDrawView();
                                    } else {
                                        // Single finger: the corner handle (3) rotates and scales
                                        // through handleRotate, edges 5 and 7 scale horizontally,
                                        // edges 6 and 8 scale vertically, and every other mode
                                        // extends the current path.
                                        int mode = this.shapeMode;
                                        if (mode == 3) {
                                            this.scaleDelta = CutoutMath.getDistance(rectF.centerX(), rectF.centerY(), this.startTouchX, this.startTouchY, this.touchX, this.touchY);
                                            handleRotate(event, false);
                                            invalidateDrawView();
                                        } else {
                                            RectF bounds = this.contentBounds;
                                            Matrix matrix = this.transformMatrix;
                                            if (mode != 5 && mode != 7) {
                                                if (mode != 6 && mode != 8) {
                                                    // Only while this gesture has had no shape pinch and
                                                    // no zoom.
                                                    if (this.tapCandidate && !this.isZooming) {
                                                        // pendingTap turns true once the finger is farther
                                                        // than the threshold from the down point. The
                                                        // threshold is touchSlop up to zoom 3, half of it in
                                                        // integer division above 3, and any movement from
                                                        // 7.5. For example, touchSlop 24 at zoom 4 gives 12.
                                                        float absX = Math.abs(this.touchX - this.downX);
                                                        float absY = Math.abs(this.touchY - this.downY);
                                                        float zoom = this.zoom;
                                                        // the more zoomed in, the smaller the movement that counts as a stroke
                                                        if (zoom >= 7.5f) {
                                                            this.pendingTap = absX > 0.0f || absY > 0.0f;
                                                        } else if (zoom > 6.0f) {
                                                            float slop = this.touchSlop / 2;
                                                            this.pendingTap = absX > slop || absY > slop;
                                                        } else if (zoom > 3.0f) {
                                                            float slop = this.touchSlop / 2;
                                                            this.pendingTap = absX > slop || absY > slop;
                                                        } else {
                                                            float slop = this.touchSlop;
                                                            this.pendingTap = absX > slop || absY > slop;
                                                        }
                                                        handleTouchPath(event, this.touchX, this.touchY);
                                                        invalidateDrawView();
                                                    }
                                                } else {
                                                    // Vertical edge: each move scales transformedPath by
                                                    // 2% about its center, growing for the top edge (6)
                                                    // when moving up and for the bottom edge (8) when
                                                    // not moving up, and shrinking otherwise.
                                                    // contentBounds is then updated and the box
                                                    // re-placed at rectCenter.
                                                    float moveY = this.touchY - this.lastY;
                                                    float scale = (mode == 6 ? moveY < 0.0f : !(moveY < 0.0f)) ? 1.02f : 0.98f;
                                                    matrix.reset();
                                                    matrix.setScale(1.0f, scale, bounds.centerX(), bounds.centerY());
                                                    this.transformedPath.transform(matrix);
                                                    this.transformedPath.computeBounds(bounds, true);
                                                    handleTouchPath(event, this.rectCenterX - this.shapeOffsetX, this.rectCenterY - this.shapeOffsetY);
                                                    this.lastY = this.touchY;
                                                    invalidateDrawView();
                                                }
                                            } else {
                                                // Horizontal edge, same rule: the left edge (5)
                                                // grows when moving left and the right edge (7) when
                                                // not moving left. For example, five outward moves
                                                // give 1.02^5 ≈ 1.104 times the width.
                                                float moveX = this.touchX - this.lastX;
                                                float scale = (mode == 5 ? moveX < 0.0f : !(moveX < 0.0f)) ? 1.02f : 0.98f;
                                                matrix.reset();
                                                matrix.setScale(scale, 1.0f, bounds.centerX(), bounds.centerY());
                                                this.transformedPath.transform(matrix);
                                                this.transformedPath.computeBounds(bounds, true);
                                                handleTouchPath(event, this.rectCenterX - this.shapeOffsetX, this.rectCenterY - this.shapeOffsetY);
                                                this.lastX = this.touchX;
                                                invalidateDrawView();
                                            }
                                        }
                                    }
                                }
                                this.lastX = this.touchX;
                                this.lastY = this.touchY;
                                handled = true;
                                break handle;
                            }
                            if (action != MotionEvent.ACTION_CANCEL) {
                                if (action != MotionEvent.ACTION_POINTER_DOWN) {
                                    // Second finger lifted: if pointer 0 is within 50 px of where
                                    // it was when the second finger landed and nothing has been
                                    // drawn, the scratch paths are discarded and resetOnUp makes
                                    // touch-up skip recording.
                                    if (action != MotionEvent.ACTION_POINTER_UP || event.getPointerCount() != 2) {
                                        handled = true;
                                        break handle;
                                    }
                                    float x = event.getX(0);
                                    float y = event.getY(0);
                                    double d1 = x - this.firstPointerX;
                                    double d2 = y - this.firstPointerY;
                                    boolean near = Math.abs(d1) < 50.0 && Math.abs(d2) < 50.0;
                                    if (!this.pendingTap && near) {
                                        clearPaths();
                                        this.resetOnUp = true;
                                    }
                                    this.firstPointerX = 0.0f;
                                    this.firstPointerY = 0.0f;
                                    this.secondPointerX = 0.0f;
                                    this.secondPointerY = 0.0f;
                                    // A mode-0 outline is dropped whenever the second finger
                                    // lifts.
                                    if (this.operateMode == 0) {
                                        this.mainStroke.reset();
                                    }
                                    handled = true;
                                    break handle;
                                }
                                // Second finger down: the gesture is marked as a zoom, both
                                // positions are kept for panning, and the mode switches to pinch
                                // (2) unless an edge handle is being dragged. An edge drag keeps
                                // its mode, so two-finger moves then zoom instead of pinching.
                                int mode = this.shapeMode;
                                boolean edgeHandle = mode == 6 || mode == 8 || mode == 5 || mode == 7;
                                this.isZooming = true;
                                if (event.getPointerCount() == 2) {
                                    this.firstPointerX = event.getX(0);
                                    this.firstPointerY = event.getY(0);
                                    this.secondPointerX = event.getX(1);
                                    this.secondPointerY = event.getY(1);
                                    if (!edgeHandle) {
                                        this.shapeMode = 2;
                                        this.pinchStartDistance = getFingerSpacing(event);
                                    }
                                    // Nothing drawn yet, so the first finger's partial stroke is
                                    // dropped.
                                    if (!this.pendingTap) {
                                        clearPaths();
                                    }
                                }
                                handled = true;
                                break handle;
                            }
                        }
                        // ACTION_UP and ACTION_CANCEL both continue here.
                        VelocityTracker tracker = this.velocityTracker;
                        if (tracker != null) {
                            tracker.clear();
                            this.velocityTracker = null;
                        }
                        this.tapCandidate = true;
                        System.currentTimeMillis();
                        float upX = event.getX();
                        float upY = event.getY() + this.offset;
                        float absX = Math.abs(upX - this.downX);
                        float absY = Math.abs(upY - this.downY);
                        // A touch that moved under 2 px on each axis counts as a tap and is timed
                        // for double-tap detection on the next ACTION_DOWN.
                        if (absX < 2.0f && absY < 2.0f) {
                            this.lastTapTime = System.currentTimeMillis();
                            // a double tap while zoomed in resets the zoom
                            if (this.doubleTap && this.zoom > 1.0f) {
                                this.doubleTap = false;
                                this.zoom = 1.0f;
                                setScale(1.0f);
                                float centerX = getWidth() / 2;
                                float centerY = getHeight() / 2;
                                setPivotX(centerX);
                                setPivotY(centerY);
                            }
                        }
                        this.moved = false;
                        this.isUp = true;
                        this.alignedX = false;
                        this.alignedY = false;
                        this.lastScaleDelta = 0.0f;
                        // rectCenter is where later rotate, pinch and edge-scale steps keep the
                        // box.
                        this.startTouchX = upX;
                        this.startTouchY = upY;
                        this.rectCenterX = rectF.centerX();
                        this.rectCenterY = rectF.centerY();
                        // After a zoom, the stroke reaches handleTouchPath only if operateMode is
                        // not 0, it moved at least 7 px on an axis, it drew past the slop, and no
                        // pointer-up reset was requested. Gestures without a zoom always reach it.
                        // For ACTION_CANCEL, handleTouchPath's switch does nothing, so nothing is
                        // recorded.
                        boolean tap = absX < 7.0f && absY < 7.0f;
                        if (this.isZooming && (this.operateMode == 0 || tap || !this.pendingTap || this.resetOnUp)) {
                            clearPaths();
                        } else {
                            handleTouchPath(event, upX, upY);
                        }
                        this.pendingTap = false;
                        this.resetOnUp = false;
                        int mode = this.shapeMode;
                        if (mode == 3 || mode == 2) {
                            this.needsRedraw = true;
                        }
                        // Edge scaling changed only transformedPath; copying it into savedPath
                        // keeps the change when handleRotate next rebuilds from savedPath.
                        if (this.edgeScaled) {
                            this.savedPath.reset();
                            this.savedPath.addPath(this.transformedPath);
                        }
                        this.shapeMode = 0;
                        invalidateDrawView();
                        // Sizes follow the new zoom only once the gesture has ended.
                        if (this.isZooming) {
                            updatePaintSizes();
                        }
                        this.isZooming = false;
                    } else {
                        this.isUp = false;
                        this.moved = false;
                        this.currentPath = new CutoutPath();
                        this.downX = event.getX();
                        this.downY = event.getY() + this.offset;
                        // An ACTION_DOWN within 500 ms of the last tap marks a possible double
                        // tap. Touch-up acts on it only if this touch is also a tap and the view
                        // is zoomed in.
                        this.doubleTap = System.currentTimeMillis() - this.lastTapTime < 500L;
                        float x = this.downX;
                        this.touchX = x;
                        float y = this.downY;
                        this.touchY = y;
                        this.startTouchX = x;
                        this.lastX = x;
                        this.startTouchY = y;
                        this.lastY = y;
                        handleTouchPath(event, x, y);
                        invalidateDrawView();
                    }
                    handled = true;
                }
            } else {
                handled = true;
            }
        }
        // The background layer is redrawn only when a gesture ends; moves refresh the foreground
        // only.
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            View view = this.backgroundView;
            if (view != null) {
                view.invalidate();
            }
        }
        return handled;
    }

    /**
     * Replaces the bitmap and refits it. Before the first size is known viewRect is still empty,
     * and onSizeChanged repeats the fit once a size arrives.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        requestLayout();
        if (this.sourceBitmap != null) {
            this.bitmapRect = new RectF(0.0f, 0.0f, (float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight());
            updateFitMatrix();
        }
    }

    public void setBitmapRadio(float f) {
        this.bitmapRadio = f;
    }

    /**
     * Restores a saved session. Operations are appended to both lists, and crop bounds, offset,
     * mode, state, save type and stackIndex are copied. hasParameter keeps updateFitMatrix from
     * resetting the restored crop bounds. A null or empty active list clears activeOperations, a
     * null parameter does nothing, and the listener is told the restored state.
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        if (cutoutParameter != null) {
            this.hasParameter = true;
            List<CutoutData> list = cutoutParameter.allOperations;
            if (list != null && list.size() > 0) {
                this.allOperations.addAll(list);
            }
            List<CutoutData> list2 = cutoutParameter.activeOperations;
            if (list2 == null || list2.size() <= 0) {
                this.activeOperations.clear();
            } else {
                this.activeOperations.addAll(list2);
            }
            this.cropBottom = cutoutParameter.cropBottom;
            this.cropTop = cutoutParameter.cropTop;
            this.cropRight = cutoutParameter.cropRight;
            this.cropLeft = cutoutParameter.cropLeft;
            this.offset = cutoutParameter.offset;
            this.baseOffset = this.offset;
            this.operateMode = cutoutParameter.operateMode;
            int i = cutoutParameter.state;
            this.state = i;
            this.saveType = cutoutParameter.saveType;
            this.drawEnabled = cutoutParameter.drawEnabled;
            this.stackIndex = cutoutParameter.stackIndex;
            this.showPoint = false;
            CutoutListener cutoutListener2 = this.cutoutListener;
            if (cutoutListener2 != null) {
                getNextSize();
                cutoutListener2.onStateChanged(i);
            }
            invalidate();
        }
    }

    /**
     * In preview, single-finger touches are consumed without effect, while multi-finger events are
     * still handled.
     */
    public void setCutoutPreview(boolean z) {
        this.preview = z;
        invalidate();
    }

    public void setCutoutViewListener(CutoutListener cutoutListener2) {
        this.cutoutListener = cutoutListener2;
    }

    public void setDrawMode(boolean z) {
    }

    /**
     * Stores the unzoomed offset; dividing by zoom keeps its on-screen distance, so −150 at zoom 2
     * gives −75.
     */
    public void setOffset(float f) {
        this.baseOffset = f;
        this.offset = f / this.zoom;
        invalidate();
    }

    /**
     * Leaving shape mode commits the shape on screen first.
     */
    public void setOperateMode(int i) {
        if (this.operateMode == 2 && i != 2) {
            commitCurrentPath();
        }
        this.operateMode = i;
    }

    /**
     * Sets the brush size in dp and converts it to bitmap pixels: dp to px, divided by zoom, then
     * multiplied by bitmap width over view width. For example, 10 dp at 3 px per dp, zoom 1, and a
     * 2000-pixel bitmap on a 1000-pixel view give 60. halfPaintSize is taken before the ratio,
     * here 15. Without a bitmap or a view width, the ratio step is skipped.
     */
    public void setPaintSize(int i) {
        float f = (float) i;
        this.paintSize = f;
        this.paintSizeDp = f;
        float sizePx = CutoutMath.dpToPx(this.context, f);
        float f2 = this.zoom;
        this.strokeWidth = sizePx / f2;
        this.halfPaintSize = (int) (this.strokeWidth * 0.5f);
        if (!(this.sourceBitmap == null || this.viewWidth == 0)) {
            float ratio = (((float) this.sourceBitmap.getWidth()) * 1.0f) / ((float) this.viewWidth);
            this.strokeWidth = (int) (this.strokeWidth * ratio);
        }
        this.maskPaint.setStrokeWidth(this.strokeWidth);
        this.eraserStrokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        this.previewBitmap = bitmap;
        invalidate();
    }

    public void setSave(boolean z) {
        this.isSaving = z;
    }

    public void setSaveName(String str) {
        this.saveName = str;
    }

    public void setSaveType(int i) {
        this.saveType = i;
    }

    public void setScale(float f) {
        setScaleX(f);
        setScaleY(f);
    }

    public void setShapeMode(int i) {
        this.shapeMode = i;
    }

    /**
     * Loads a shape outline and places it at the view center, resetting rotation, scale input and
     * shape mode. The path is copied into savedPath and transformedPath, and both scales are set
     * to 9 divided by the view-per-bitmap factor, so the box shows 9 view pixels per path unit.
     * For example, a 20-unit-wide path appears 180 px wide plus padding. The anchor is derived
     * from the bitmap's center, and nothing happens without a bitmap.
     */
    public void setShapePath(Path path) {
        if (this.sourceBitmap != null) {
            this.needsRedraw = true;
            this.scaleDelta = 0.0f;
            this.rotation = 0.0f;
            this.lastAngle = 0.0f;
            this.shapeMode = 0;
            this.savedPath.reset();
            this.savedPath.addPath(path);
            this.savedPath.computeBounds(this.contentBounds, true);
            this.transformedPath.reset();
            this.transformedPath.addPath(this.savedPath);
            this.bitmapScaleX = (this.viewRect.width() * 1.0f) / ((float) this.sourceBitmap.getWidth());
            this.bitmapScaleY = (this.viewRect.height() * 1.0f) / ((float) this.sourceBitmap.getHeight());
            this.widthScale = 9.0f / this.bitmapScaleX;
            this.heightScale = 9.0f / this.bitmapScaleY;
            RectF rectF = this.contentBounds;
            this.anchorX = m0_2.C(rectF.width() + rectF.left, this.widthScale, 2.0f, (float) (this.sourceBitmap.getWidth() / 2));
            RectF rectF2 = this.contentBounds;
            this.anchorY = m0_2.C(rectF2.height() + rectF2.top, this.heightScale, 2.0f, (float) (this.sourceBitmap.getHeight() / 2));
            int i = this.viewWidth / 2;
            int i2 = this.viewHeight / 2;
            // startTouch and rectCenter go to the view center, so a following rotate or scale
            // keeps the box there.
            this.startTouchX = (float) i;
            this.startTouchY = (float) i2;
            this.rectCenterX = (float) i;
            this.rectCenterY = (float) i2;
            updateCropRect(i, i2);
            invalidate();
        }
    }

    public void setShowPoint(boolean z) {
        this.showPoint = z;
    }

    public void setState(int i) {
        this.state = i;
    }

    public void setUp(boolean z) {
        this.isUp = z;
    }
}
