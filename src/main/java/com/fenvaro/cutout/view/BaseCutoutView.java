/*
 * Lets the user mark areas of a source bitmap to cut out, records each mark as an undoable path
 * record, and replays the records into new bitmaps. Two stacked CutoutLayerView children draw the
 * result and the live touch feedback. Touches go through dispatchTouchEvent and onTouchEvent into
 * the static handleTouchEvent, and handleDrawEvent maps each point from view pixels to bitmap
 * pixels. Operate modes 0, 1 and 3 extend freehand paths and store a CutoutData record on finger
 * up. Mode 2 moves, rotates and scales a shape placed by setShapePath until commitPath stores it.
 * onSizeChanged must run while a bitmap is set, because it builds viewRect, which handleDrawEvent
 * needs before it records anything.
 */
package com.fenvaro.cutout.view;

import handles.CropHandles;

import util.CutoutBitmapUtils;
import util.CutoutMath;
import util.CutoutPath;

import widget.CutoutLayerView;
import widget.CutoutListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.fenvaro.cutout.R;
import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;
import com.google.android.gms.internal.play_billing.m0_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply onPrepareTouch, which runs before every handled touch event, and
 * onCutoutReset; the bitmap, view size and viewRect fields come from DetailView.
 */
public abstract class BaseCutoutView extends DetailView {

    /**
     * Default operate mode.
     */
    public static final int MODE_NONE = 0;

    /**
     * Operate mode: shape
     */
    private static final int MODE_SHAPE = 2;

    /**
     * Shape:Move
     */
    private static final int SHAPE_MOVE = 0;

    /**
     * Shape:Delete
     */
    private static final int SHAPE_DELETE = 1;

    /**
     * Shape:Rotate
     */
    private static final int SHAPE_ROTATE = 3;

    /**
     * Shape:Scale
     */
    private static final int SHAPE_SCALE = 2;
    /**
     * Shape:ScaleW
     */
    private static final int SCALE_W = 5;
    /**
     * Shape:ScaleE
     */
    private static final int SCALE_E = 7;

    /**
     * Shape:ScaleH
     */
    private static final int SCALE_H = 6;
    /**
     * Shape:ScaleS
     */
    private static final int SCALE_S = 8;
    /**
     * Shape：Confirm
     */
    private static final int SHAPE_CANCEL = 4;
    /**
     * Shape State：No Selection
     */
    private static final int SHAPE_NONE = 9;

    /**
     * touchView is built with 1 and drawView with 0; touchView is invalidated after every handled
     * touch event, while drawView is only invalidated on up or cancel and on full invalidate().
     */
    public final CutoutLayerView touchView;
    public final CutoutLayerView drawView;
    /**
     * Current touch in view pixels, with offset already added to Y; onSizeChanged moves it to the
     * view centre.
     */
    public float touchX;
    public float touchY;
    /**
     * Point of ACTION_DOWN; each move is measured against it for the touch-slop test, not against
     * the previous move.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Rebuilt from a fresh copy of the source bitmap on every call to getDrawBitmap or
     * getEraserBitmap.
     */
    public Bitmap drawBitmap;
    public Canvas drawCanvas;
    public final Context context;
    public final Paint brushPaint;
    public final Paint maskPaint;
    public final Paint guidePaint;
    public final Paint eraserPaint;
    /**
     * Previous touch used by the edge-scale gestures to decide, event by event, whether the finger
     * moved outward or inward.
     */
    public float lastX;
    public float lastY;
    /**
     * Centre of boundsRect captured at the end of each gesture; minus rectOffsetX/Y it is the
     * fixed point handed to handleDrawEvent while scaling or rotating.
     */
    public float originX;
    public float originY;
    public CutoutPath currentPath;
    public Bitmap previewBitmap;
    /**
     * Translation stored in shape records and applied with canvas.translate when they are
     * replayed.
     */
    public float cutoutOffsetX, cutoutOffsetY;
    /**
     * Icon-sized hit areas for the delete, rotate and confirm corners; updateHandles only moves
     * them, so their size stays the icon size.
     */
    public final Rect topLeftRect = new Rect();
    public final Rect bottomRightRect = new Rect();
    public final Rect topRightRect = new Rect();
    /**
     * Handle box of the current shape in view pixels, padded by handlePadding on every side; its
     * centre is the pivot for rotation gestures.
     */
    public final RectF boundsRect = new RectF();
    /**
     * Each array holds four x,y pairs in the order top-left, top-right, bottom-left, bottom-right:
     * cornerPoints unrotated, rotatedPoints after rotation, scaledPoints pulled halfway toward the
     * box centre.
     */
    public final float[] rotatedPoints = new float[8];
    public final float[] cornerPoints = new float[8];
    public final float[] scaledPoints = new float[8];
    /**
     * Shape scale in bitmap terms; applyRotationScale never lets either axis fall below 1.
     */
    public float scaleX = 1.0f, scaleY = 1.0f;
    /**
     * Shape angle in degrees, kept between -360 and 360 by the % in applyRotationScale.
     */
    public float rotation = 0f;
    public float prevAngle = 0f;
    /**
     * Bitmap pixels per view pixel, recomputed from the view size on each mapped point; a 2000 px
     * wide bitmap in a 1000 px wide view gives 2.
     */
    public float bitmapScaleX = 1.0f, bitmapScaleY = 1.0f;
    public final int handlePadding = 20;
    public final Matrix rotateTempMatrix = new Matrix();
    /**
     * Vertical shift added to touch Y before mapping and subtracted again for handle hit tests.
     */
    public int offset = 0;
    public int strokeWidth;
    public int halfPaintWidth = 25;
    public int paintSize = 10;
    public int paintWidth = 10;
    public boolean hasChanges;
    public boolean isShapeTouched;
    public boolean hasMoved;
    public boolean previewMode = false;
    public boolean drawMode = false;
    /**
     * operateMode is 0 until set: 0, 1 and 3 are freehand kinds, 2 is MODE_SHAPE; shapeMode holds
     * one of the SHAPE_ or SCALE_ codes for the gesture in progress.
     */
    public int operateMode, shapeMode = SHAPE_MOVE;
    /**
     * True when the last down landed on an edge scale handle; on up, the edge-scaled
     * transformedPath then becomes the new originalPath.
     */
    public boolean handleHit;
    public boolean isTouchUp = true;
    /**
     * Each new record is appended to both lists; when their sizes then differ, redoList is rebuilt
     * as a copy of undoList and historyIndex moves to its end.
     */
    public final ArrayList<CutoutData> undoList = new ArrayList<>();
    public final ArrayList<CutoutData> redoList = new ArrayList<>();
    public CutoutListener cutoutViewListener;
    public final Paint overlayPaint;
    public Bitmap cacheBitmap;
    /**
     * Given 0 clear bits and ANTI_ALIAS_FLAG as set bits, it turns anti-aliasing on for every
     * paint drawn through the replay canvas.
     */
    public final PaintFlagsDrawFilter drawFilter;
    public final Paint fillPaint;
    public int strokeColor;
    public final Paint dashPaint;
    public final Paint borderPaint;
    public final CropHandles handles;
    /**
     * Cleared during a two-finger pinch so the same moves do not also feed freehand drawing; reset
     * on up or cancel.
     */
    public boolean canDrawPath = true;
    /**
     * With DST_IN and alpha 0, each pixel under a drawn path keeps the destination times zero
     * source alpha, so the path area is cleared while the rest of the bitmap is left alone.
     */
    public final Paint clearPaint;
    public final Matrix tempMatrix = new Matrix();
    public int handleSize;
    public int boundsSize;
    public final Paint outlinePaint;
    /**
     * Untouched copy of the path given to setShapePath, returned by getShapePath.
     */
    public final CutoutPath shapePath;
    public final ShapeDrawable boundsDrawable;
    public final BitmapDrawable tileDrawable;
    public final Drawable topLeftHandle, bottomRightHandle, rotateHandle;
    public BitmapShader shader;
    /**
     * Live path for each freehand operate mode in bitmap pixels; all three are reset whenever a
     * record is stored.
     */
    public final CutoutPath pathMode1, pathMode3;
    public final CutoutPath pathMode0;
    /**
     * originalPath is the shape before the current rotation; transformedPath is rebuilt from it
     * with rotation or edge scaling applied and is the path commitPath stores.
     */
    public final CutoutPath originalPath;
    public float startX, startY;
    /**
     * Running box of touched points in view pixels; onSizeChanged starts it inverted (left =
     * width, right = 0) so the first min and max take the touch values.
     */
    public float boundsLeft = 0, boundsRight = 0, boundsBottom = 0, boundsTop = 0;
    /**
     * pinchRotation accumulates the pinch or rotate-handle value; baseRotation is its value at the
     * previous step, and their difference drives the scale change in applyRotationScale.
     */
    public float pinchRotation, baseRotation, lastPinchDistance = 1.0F;
    /**
     * Code reported to the listener; getCurrentSate gives 3 for empty history, 2 at its end, 1 at
     * its start and 0 in between, and each new record sets 2.
     */
    public int state = 3;
    /**
     * Left and top of pathBounds scaled into view terms by updateHandles, so the box follows where
     * the path sits inside its own bounds.
     */
    public float rectOffsetX, rectOffsetY;
    public int saveType = 3;
    public boolean hasShape;
    public boolean hasParameter;
    /**
     * Position in redoList; records from here to its end count as redo steps in getNextSize.
     */
    public int historyIndex;
    public int touchSlop;
    /**
     * True while the shape centre is within 3 px of the view centre on that axis.
     */
    public boolean alignedX, alignedY;
    public float lastMoveX, lastMoveY;
    /**
     * Distance from the box centre to the grab point, in bitmap pixels, so a dragged shape keeps
     * that distance under the finger; zero for every shape mode except move.
     */
    public float offsetX, offsetY;
    public final CutoutPath transformedPath;
    /**
     * Bounds of originalPath in bitmap pixels, set in setShapePath and recomputed from
     * transformedPath after each edge-scale step.
     */
    public final RectF pathBounds = new RectF();
    public final float baseScale = 1.0F;
    public final Matrix scaleMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public int handleRadius;
    public String saveName;

    public int outlineColor;

    public boolean showPoint;

    /**
     * When false, a drag step leaves the offsets and handles unchanged, which holds a centred
     * shape in place.
     */
    public boolean snapEnabled = true;

    public BaseCutoutView(Context context) {
        this(context, null);
    }

    public BaseCutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * drawView is added before touchView, so the touch layer is drawn on top; -1 in both
     * LayoutParams makes each child match the parent.
     */
    public BaseCutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchView = new CutoutLayerView(this, context, 1);
        drawView = new CutoutLayerView(this, context, 0);
        addView(drawView, new ViewGroup.LayoutParams(-1, -1));
        addView(touchView, new ViewGroup.LayoutParams(-1, -1));
        this.context = context;
        new BlurMaskFilter(1f, BlurMaskFilter.Blur.INNER);

        Resources res = context.getResources();
        //Crop Tools
        handles = new CropHandles(res);
        strokeColor = res.getColor(R.color.cutout_view_handle_color);
        //Transparent
        overlayPaint = new Paint();
        overlayPaint.setAlpha(80);
        //Drawing Filter
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
        // Brush widths start in view pixels here; onSizeChanged and setPaintSize later convert
        // them to bitmap pixels.
        handleRadius = res.getDimensionPixelSize(R.dimen.cutout_view_handle_radius);
        //Drawing Brush Setting
        paintWidth = CutoutMath.dpToPx(context, paintSize);
        // Half of the view-pixel brush width, truncated: a 25 px width gives 12.
        halfPaintWidth = (int) (paintWidth * 0.5f);
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(paintWidth);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.BLUE);
        //Drawing Mask Setting
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setAlpha(254);
        //Drawing Guide Setting
        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeWidth(2f);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAlpha(125);
        guidePaint.setColor(Color.WHITE);
        //Dashed outline Paint Setting
        strokeWidth = res.getDimensionPixelSize(R.dimen.cutout_view_handle_width);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.RED);
        // 20 px dashes with 20 px gaps and phase 10; onSizeChanged replaces this with intervals
        // scaled to bitmap pixels.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 10));
        // Stroke Eraser Paint Setting
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setColor(Color.RED);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(paintWidth);
        //Image Eraser Area Setting
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clearPaint.setAntiAlias(true);
        clearPaint.setDither(true);
        clearPaint.setAlpha(0);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeWidth(paintWidth);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5f);
        borderPaint.setAlpha(200);

        //Shape Setting
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(1f);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);
        //Shape Line Setting
        outlineColor =context.getResources().getColor(R.color.cutout_view_handle_color);
        int shapeOutlineWidth = CutoutMath.dpToPx(context, 2f);
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(shapeOutlineWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(outlineColor);
        // Bitmap background setting
        Bitmap tileBitmap = CutoutBitmapUtils.createTileBitmap(context);
        tileDrawable = new BitmapDrawable(context.getResources(), tileBitmap);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tileDrawable.setDither(true);
        // Handle Bounds Setting
        handleSize = CutoutMath.dpToPx(context, 50f);
        // The bounds drawable is twice the handle size, for example 100 dp square for the 50 dp
        // handle.
        boundsSize = handleSize * 2;
        boundsDrawable = new ShapeDrawable(new RectShape());
        boundsDrawable.setBounds(0, 0, boundsSize, boundsSize);
        scaleMatrix.setScale(1.0F, 1.0F);
        pathMode1 = new CutoutPath();
        pathMode3 = new CutoutPath();
        shapePath = new CutoutPath();
        originalPath = new CutoutPath();
        pathMode0 = new CutoutPath();
        transformedPath = new CutoutPath();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Resources
        topLeftHandle = res.getDrawable(R.drawable.video_handle_top_left_red);
        bottomRightHandle = res.getDrawable(R.drawable.video_handle_bottom_right_round);
        rotateHandle = res.getDrawable(R.drawable.icon_preview_rotation);

        int iconSize = res.getDimensionPixelSize(R.dimen.cutout_view_handle_icon_size);
        // All three rects start at the origin; updateHandles shifts them by the distance from
        // their centre to a rotated corner.
        topLeftRect.set(0, 0, iconSize, iconSize);
        bottomRightRect.set(0, 0, iconSize, iconSize);
        topRightRect.set(0, 0, iconSize, iconSize);

        CutoutMath.dpToPx(context, 1f);
    }

    /**
     * Maps the history position to a state code, for example with five records historyIndex 5
     * gives 2, 0 gives 1 and 3 gives 0.
     */
    private int getCurrentSate() {
        if (redoList.size() == 0) {
            return 3;
        }
        if (historyIndex == redoList.size()) {
            return 2;
        }
        return historyIndex == 0 ? 1 : 0;
    }

    /**
     * Number of records after historyIndex, i.e. how many redo steps are left.
     */
    private int getNextSize() {
        return redoList.size() - historyIndex;
    }

    /**
     * Widens the recorded bounds box to include the given rect; null is ignored.
     */
    private void setBoundsLimit(RectF bounds) {
        if (bounds != null) {
            boundsLeft = Math.min(boundsLeft, bounds.left);
            boundsRight = Math.max(boundsRight, bounds.right);
            boundsTop = Math.min(boundsTop, bounds.top);
            boundsBottom = Math.max(boundsBottom, bounds.bottom);
        }
    }

    /**
     * Stores the pending shape as a mode 2 record and clears it from the screen; does nothing when
     * transformedPath is empty, so repeated calls store at most one record.
     */
    public final void commitPath() {
        RectF bounds;

        if (!transformedPath.isEmpty()) {
            bounds = boundsRect;
            setBoundsLimit(bounds);

            CutoutData data = new CutoutData();
            data.mode = MODE_SHAPE;
            data.strokeWidth = 1;
            // A fresh path per record, so the stored copy survives the reset of transformedPath
            // below.
            currentPath = new CutoutPath();

            currentPath.addPath(transformedPath);
            data.translateX = cutoutOffsetX;
            data.translateY = cutoutOffsetY;
            data.scaleX = scaleX;
            data.scaleY = scaleY;
            // Rotation is already baked into the path by applyRotationScale; the stored value is
            // kept alongside, while translate and scale are applied on replay.
            data.rotation = rotation;

            data.path = currentPath;
            data.left = boundsLeft;
            data.right = boundsRight;
            data.top = boundsTop;
            data.bottom = boundsBottom;

            undoList.add(data);
            redoList.add(data);

            pathMode1.reset();
            pathMode3.reset();
            originalPath.reset();
            transformedPath.reset();

            // Keeps redoList identical to undoList after the append, dropping any redo tail.
            if (redoList.size() != undoList.size()) {
                redoList.clear();
                redoList.addAll(undoList);
            }
            historyIndex = redoList.size();
            state = 2;

            if (cutoutViewListener != null) {
                getNextSize();
                // Listener hears the new state 2 first, then that the shape is gone.
                cutoutViewListener.onStateChanged(2);
                cutoutViewListener.onShapeCleared();
            }
        }
    }

    public abstract void onCutoutReset();

    /**
     * In draw mode every event goes straight to this view's onTouchEvent and the children never
     * see it; otherwise normal dispatch runs.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return this.drawMode ? this.onTouchEvent(event) : super.dispatchTouchEvent(event);
    }

    /**
     * Static, taking the view explicitly because onTouchEvent passes touchView's owner; returns
     * true both when it handles the event and when it swallows it, and false only through
     * View.onTouchEvent.
     */
    public static boolean handleTouchEvent(BaseCutoutView view, MotionEvent event) {
        // Preview mode and two-finger events outside shape mode are consumed without doing
        // anything.
        if (view.previewMode || (event.getPointerCount() == 2 && view.operateMode != MODE_SHAPE)) {
            return true;
        }
        view.onPrepareTouch();

        if (view.drawMode && view.sourceBitmap != null) {
            // Works on a copy so the caller's event is not changed; the copy is recycled before
            // returning.
            MotionEvent ev = MotionEvent.obtain(event);
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            RectF bounds = view.boundsRect;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view.isTouchUp = false;
                    view.hasMoved = false;
                    view.currentPath = new CutoutPath();
                    view.touchDownX = ev.getX();
                    // offset shifts Y into the coordinate space used for drawing.
                    view.touchDownY = ev.getY() + view.offset;
                    view.touchX = view.touchDownX;
                    view.touchY = view.touchDownY;
                    view.startX = view.touchDownX;
                    view.lastX = view.touchDownX;
                    view.startY = view.touchDownY;
                    view.lastY = view.touchDownY;
                    view.handleDrawEvent(ev, view.touchDownX, view.touchDownY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    view.touchX = ev.getX();
                    view.touchY = ev.getY() + view.offset;
                    int deltaX = (int) (view.touchX - view.touchDownX);
                    int deltaY = (int) (view.touchY - view.touchDownY);
                    // Measured from the down point each time; with a touch slop of 8 px a 5 px
                    // wobble counts as not moved and draws nothing.
                    view.hasMoved = Math.abs(deltaX) > view.touchSlop || Math.abs(deltaY) > view.touchSlop;
                    if (view.hasMoved) {
                        // Pinch scaling: a 100 px spread in a 1000 px wide view gives (100 * 8) /
                        // 1000 = 0.8, and half of that, 0.4, is added to pinchRotation.
                        if (ev.getPointerCount() == 2 && view.shapeMode == BaseCutoutView.SHAPE_SCALE) {
                            view.canDrawPath = false;
                            float distance = view.spacing(ev);
                            float scaleChange = (distance - view.lastPinchDistance) * 8f / view.viewWidth;
                            view.pinchRotation += scaleChange / 2.0f;
                            view.applyRotationScale(ev, true);
                            view.lastPinchDistance = distance;
                        } else if (view.shapeMode == BaseCutoutView.SHAPE_ROTATE) {
                            view.pinchRotation = CutoutMath.scaleDistance(
                                    bounds.centerX(), bounds.centerY(),
                                    view.startX, view.startY, view.touchX, view.touchY);
                            view.applyRotationScale(ev, false);
                        } else {
                            RectF rect = view.pathBounds;
                            Matrix matrix = view.rotateTempMatrix;
                            float factor;
                            // Edge scaling grows or shrinks by a fixed 2% per move event around
                            // the path centre, whatever the distance moved; three outward moves
                            // give 1.02^3, about 1.061. For W, moving left grows; for E, moving
                            // right grows.
                            if (view.shapeMode == BaseCutoutView.SCALE_W || view.shapeMode == BaseCutoutView.SCALE_E) {
                                float diff = view.touchX - view.lastX;
                                boolean grow = (view.shapeMode == BaseCutoutView.SCALE_W) ? diff < 0 : diff >= 0;
                                factor = grow ? 1.02F : 0.98F;
                                matrix.reset();
                                matrix.setScale(factor, 1.0F, rect.centerX(), rect.centerY());
                                view.transformedPath.transform(matrix);
                                view.transformedPath.computeBounds(rect, true);
                                // Passes the fixed shape centre instead of the finger so the shape
                                // stays in place while offsets and handles are refreshed.
                                view.handleDrawEvent(ev, view.originX - view.rectOffsetX, view.originY - view.rectOffsetY);
                                view.lastX = view.touchX;
                            } else if (view.shapeMode == BaseCutoutView.SCALE_H || view.shapeMode == BaseCutoutView.SCALE_S) {
                                float diff = view.touchY - view.lastY;
                                boolean grow = (view.shapeMode == BaseCutoutView.SCALE_H) ? diff < 0 : diff >= 0;
                                factor = grow ? 1.02F : 0.98F;
                                matrix.reset();
                                matrix.setScale(1.0F, factor, rect.centerX(), rect.centerY());
                                view.transformedPath.transform(matrix);
                                view.transformedPath.computeBounds(rect, true);
                                view.handleDrawEvent(ev, view.originX - view.rectOffsetX, view.originY - view.rectOffsetY);
                                view.lastY = view.touchY;
                            } else if (view.canDrawPath) {
                                view.handleDrawEvent(ev, view.touchX, view.touchY);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A second finger switches to pinch scaling unless an edge handle is active,
                    // and records the starting spread; none of the up handling runs.
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        boolean isScaling = view.shapeMode == BaseCutoutView.SCALE_W ||
                                view.shapeMode == BaseCutoutView.SCALE_S ||
                                view.shapeMode == BaseCutoutView.SCALE_E ||
                                view.shapeMode == BaseCutoutView.SCALE_H;
                        if (ev.getPointerCount() == 2 && !isScaling) {
                            view.shapeMode = BaseCutoutView.SHAPE_SCALE;
                            view.lastPinchDistance = view.spacing(ev);
                        }
                        break;
                    }
                    // Up or cancel ends the gesture and clears its per-gesture flags.
                    view.canDrawPath = true;
                    System.currentTimeMillis();
                    view.hasMoved = false;
                    view.isTouchUp = true;
                    view.alignedX = false;
                    view.alignedY = false;
                    view.baseRotation = 0f;
                    float touchX = ev.getX();
                    float touchY = ev.getY() + view.offset;
                    view.startX = touchX;
                    view.startY = touchY;
                    // Centre is captured from the box as it stands before the final
                    // handleDrawEvent.
                    view.originX = bounds.centerX();
                    view.originY = bounds.centerY();
                    // On ACTION_UP this stores a freehand record; for cancel handleDrawEvent finds
                    // no matching case, so nothing is stored.
                    view.handleDrawEvent(ev, touchX, touchY);
                    if (view.shapeMode == BaseCutoutView.SHAPE_ROTATE ||
                            view.shapeMode  == BaseCutoutView.SHAPE_SCALE) {
                        view.hasShape = true;
                    }
                    // Keep the transformed shape as the base for the next gesture
                    if (view.handleHit) {
                        view.originalPath.reset();
                        view.originalPath.addPath(view.transformedPath);
                    }
                    // Every new gesture starts as a move until the down hit test says otherwise.
                    view.shapeMode = BaseCutoutView.SHAPE_MOVE;
                    break;
                default:
                    break;
            }
            // Only the touch layer is redrawn per event; drawView waits for up or cancel in
            // onTouchEvent.
            View touchView = view.touchView;
            if (touchView != null) {
                touchView.invalidate();
            }
            ev.recycle();
            return true;
        }
        // Falls back to plain View handling when not in draw mode or when no bitmap is set.
        return view.superOnTouchEvent(event);
    }


    public final void applyRotationScale(MotionEvent event, boolean isPinch) {
        RectF bounds = boundsRect;
        // Angle of the current touch about the box centre, reduced to -360..360.
        float newAngle = CutoutMath.rotationAngle(bounds.centerX(), bounds.centerY(), startX, startY,
                touchX, touchY) % 360.0F;
        float deltaAngle = newAngle - prevAngle;
        // Steps of 9 degrees or more are ignored, so a jump such as 359 to 1 (a step of -358) does
        // not spin the shape; a step of 0 also does nothing.
        if (deltaAngle != 0.0F && Math.abs(deltaAngle) < 9.0F) {
            rotation = (rotation + deltaAngle) % 360.0F;
            // Snaps to exactly upright when within 1 degree and the raw angle is under 2 degrees.
            if (Math.abs(rotation) < 1.0F && Math.abs(newAngle) < 2.0F) {
                rotation = 0.0F;
            }
            // The rotation is rebuilt from originalPath each time rather than applied to the
            // previous result, so rounding errors do not pile up.
            transformedPath.reset();
            transformedPath.addPath(originalPath);
            Matrix matrix = rotateTempMatrix;
            matrix.reset();
            matrix.setRotate(rotation, pathBounds.centerX(), pathBounds.centerY());
            transformedPath.transform(matrix);
        }
        prevAngle = newAngle;
        // First call after a gesture ends has baseRotation 0, so it adopts pinchRotation and that
        // step's scale change is 0.
        if (baseRotation == 0.0f) {
            baseRotation = pinchRotation;
        }

        // For example base 0.4, pinchRotation 0.6 and bitmapScaleX 2 give a change of 0.4; a pinch
        // adds 5 * 0.4 = 2.0 to both scales, the rotate handle adds 10 * 0.4 = 4.0.
        float change = (pinchRotation - baseRotation) * bitmapScaleX;
        float scaleFactor = isPinch ? 5.0f : 10.0f;

        scaleX += scaleFactor * change;
        scaleY += scaleFactor * change;
        if (scaleX < 1.0f) scaleX = 1.0f;
        if (scaleY < 1.0f) scaleY = 1.0f;


        baseRotation = pinchRotation;
        // Refreshes offsets and handles at the fixed shape centre.
        handleDrawEvent(event, originX - rectOffsetX, originY - rectOffsetY);
    }

    public final void handleDrawEvent(MotionEvent event, float x, float y) {
        CutoutPath mode1Path = pathMode1;
        CutoutPath mode3Path = pathMode3;
        CutoutPath mode0Path = pathMode0;

        // Without a bitmap or viewRect nothing is mapped or recorded.
        if (sourceBitmap != null && tempMatrix != null && viewRect != null) {
            tempMatrix.reset();
            float[] points = new float[]{x, y};
            // Bitmap-per-view ratios; a 2000 x 1000 bitmap in a 1000 x 500 view maps touch (100,
            // 50) to (200, 100).
            bitmapScaleX = sourceBitmap.getWidth() * 1.0F / viewWidth;
            bitmapScaleY = sourceBitmap.getHeight() * 1.0F / this.viewHeight;
            tempMatrix.postScale(bitmapScaleX, bitmapScaleY);
            RectF mappedBounds = new RectF();
            tempMatrix.mapRect(mappedBounds, viewRect);
            // The translate cancels the mapped origin of viewRect, which is zero when viewRect is
            // (0, 0, width, height) as onSizeChanged builds it.
            tempMatrix.postTranslate(-mappedBounds.left, -mappedBounds.top);
            tempMatrix.mapPoints(points);
            float mappedX = points[0];
            float mappedY = points[1];
            // Freehand modes 0 and 1 widen the bounds box with the unmapped view point; shape mode
            // and mode 3 leave it alone.
            if (operateMode != MODE_SHAPE && operateMode != 3) {
                boundsLeft = Math.min((float) x, boundsLeft);
                boundsTop = Math.min((float) y, boundsTop);
                boundsBottom = Math.max((float) y, boundsBottom);
                boundsRight = Math.max((float) x, boundsRight);
            }
            // The action is compared without masking, so pointer-down and pointer-up events fall
            // to the default case.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // currentPath records the whole stroke in bitmap pixels alongside the per-mode
                    // path and becomes the stored record.
                    currentPath = new CutoutPath();
                    if (operateMode == 3) {
                        mode3Path.moveTo(mappedX, mappedY);
                    } else if (operateMode == 1) {
                        mode1Path.moveTo(mappedX, mappedY);
                    } else if (operateMode == MODE_SHAPE) {
                        // Shape drags start their snap comparison from the down point.
                        lastMoveX = touchDownX;
                        lastMoveY = touchDownY;
                        updateShapeState(mappedX, mappedY, true, (int) x, (int) y);
                    } else if (operateMode == 0) {
                        mode0Path.moveTo(mappedX, mappedY);
                    }
                    currentPath.moveTo(mappedX, mappedY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (operateMode == 3) {
                        mode3Path.lineTo(mappedX, mappedY);
                    } else if (operateMode == 1) {
                        mode1Path.lineTo(mappedX, mappedY);
                    } else if (operateMode == MODE_SHAPE) {
                        updateShapeState(mappedX, mappedY, false, (int) x, (int) y);
                    } else if (operateMode == 0) {
                        mode0Path.lineTo(mappedX, mappedY);
                    }
                    // Covers a move arriving without a preceding down by starting the path at this
                    // point.
                    if (currentPath == null) {
                        currentPath = new CutoutPath();
                        currentPath.moveTo(mappedX, mappedY);
                    }
                    currentPath.lineTo(mappedX, mappedY);
                    break;
                case MotionEvent.ACTION_UP:
                    // Only freehand modes store a record on up; shapes are stored by commitPath.
                    if (operateMode != MODE_SHAPE) {
                        CutoutData data = new CutoutData();
                        // Mode 0 closes its path so it replays as a filled area with width 1;
                        // other modes keep the brush width for a stroke.
                        if (operateMode == 0) {
                            mode0Path.close();
                            currentPath.close();
                            data.strokeWidth = 1;
                        } else {
                            data.strokeWidth = paintWidth;
                        }

                        data.mode = operateMode;
                        data.path = currentPath;
                        data.left = boundsLeft;
                        data.right = boundsRight;
                        data.top = boundsTop;
                        data.bottom = boundsBottom;
                        undoList.add(data);
                        redoList.add(data);
                        mode1Path.reset();
                        mode3Path.reset();
                        mode0Path.reset();

                        // Keeps redoList identical to undoList after the append, dropping any redo
                        // tail.
                        if (redoList.size() != undoList.size()) {
                            redoList.clear();
                            redoList.addAll(undoList);
                        }
                        historyIndex = redoList.size();
                        state = 2;
                        if (cutoutViewListener != null) {
                            cutoutViewListener.onStateChanged(2);
                        }
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Hit-tests the shape handles on touch down and moves the shape while dragging.
     */
    public final void updateShapeState(float mappedX, float mappedY, boolean isDown, int x, int y) {
        // Down hit test in fixed order, first match wins: edge handles (only when within 3 degrees
        // of upright), then delete, rotate and confirm corners, then the box body, else nothing.
        RectF bounds = boundsRect;
        if (isDown) {
            handleHit = false;
            boolean isUpright = Math.abs(rotation) < 3.0F;
            // Handle rects sit in unshifted coordinates, so offset is taken back out of the touch
            // Y.
            int adjustedY = y - offset;
            if (handles.leftRect.contains(x, adjustedY) && isUpright) {
                shapeMode = BaseCutoutView.SCALE_W;
                isShapeTouched = true;
                handleHit = true;
            } else if (handles.topRect.contains(x, adjustedY) && isUpright) {
                shapeMode = BaseCutoutView.SCALE_H;
                isShapeTouched = true;
                handleHit = true;
            } else if (handles.rightRect.contains(x, adjustedY) && isUpright) {
                shapeMode = BaseCutoutView.SCALE_E;
                isShapeTouched = true;
                handleHit = true;
            } else if (handles.bottomRect.contains(x, adjustedY) && isUpright) {
                shapeMode = BaseCutoutView.SCALE_S;
                isShapeTouched = true;
                handleHit = true;
            } else if (topLeftRect.contains(x, y - offset)) {
                shapeMode = BaseCutoutView.SHAPE_DELETE;
                isShapeTouched = false;
            } else if (bottomRightRect.contains(x, y - offset)) {
                shapeMode = BaseCutoutView.SHAPE_ROTATE;
                isShapeTouched = true;
            } else if (topRightRect.contains(x, y - offset)) {
                shapeMode = BaseCutoutView.SHAPE_CANCEL;
                isShapeTouched = false;
            } else if (bounds.contains(x, y - offset)) {
                shapeMode = BaseCutoutView.SHAPE_MOVE;
                isShapeTouched = false;
                // Distance from the box centre to the finger, converted to bitmap pixels.
                offsetX = (touchX - bounds.centerX()) * bitmapScaleX;
                offsetY = (touchY - bounds.centerY()) * bitmapScaleY;
            } else {
                isShapeTouched = false;
                shapeMode = BaseCutoutView.SHAPE_NONE;
            }
        }
        // Shape counts as present unless the touch missed every handle and the box.
        hasShape = (shapeMode != BaseCutoutView.SHAPE_NONE);
        // Delete and confirm act on every call while that mode holds, including moves; the second
        // time round commitPath finds an empty path and does nothing.
        if (shapeMode == BaseCutoutView.SHAPE_DELETE) {
            originalPath.reset();
            transformedPath.reset();
            if (cutoutViewListener != null) {
                cutoutViewListener.onShapeCleared();
            }
        } else if (shapeMode == BaseCutoutView.SHAPE_CANCEL) {
            commitPath();
        }
        // Positioning runs only for moves within an active gesture that hit something.
        if (!isDown && !isTouchUp && shapeMode != BaseCutoutView.SHAPE_NONE) {
            if (shapeMode != BaseCutoutView.SHAPE_MOVE) {
                offsetX = 0;
                offsetY = 0;
            }
            switch (shapeMode) {
                case BaseCutoutView.SHAPE_ROTATE:
                case BaseCutoutView.SHAPE_SCALE:
                    snapEnabled = true;
                    break;
                default:
                    // Snap: once the shape centre is within 3 px of the view centre and the finger
                    // moved less than 3 px on that axis since the last event, updates stop and the
                    // shape sticks; a larger step, leaving alignment or a handle gesture lets it
                    // go again.
                    float diffX = bounds.centerX() - viewWidth / 2;
                    float diffY = bounds.centerY() - viewHeight / 2;
                    alignedX = Math.abs(diffX) < 3.0F;
                    alignedY = Math.abs(diffY) < 3.0F;
                    float deltaX = Math.abs(x - lastMoveX);
                    float deltaY = Math.abs(y - lastMoveY);
                    if (alignedX && deltaX < 3.0F) {
                        snapEnabled = false;
                    }
                    if (alignedY && deltaY < 3.0F) {
                        snapEnabled = false;
                    }
                    if ((!alignedX && !alignedY) || deltaX > 3.0F || deltaY > 3.0F || isShapeTouched) {
                        snapEnabled = true;
                    }
            }
            if (snapEnabled) {
                RectF rect = pathBounds;
                // Offset comes from m0_2.C applied to the far edge of pathBounds, the scale, 2 and
                // the mapped finger, minus the grab offset.
                cutoutOffsetX = m0_2.C(rect.width() + rect.left,
                        scaleX, 2, mappedX) - offsetX;
                cutoutOffsetY = m0_2.C(rect.height() + rect.top,
                        scaleY, 2, mappedY) - offsetY;
                // Box centre is the finger minus the grab offset converted back to view pixels.
                updateHandles((int) (x - offsetX / bitmapScaleX), (int) (y - offsetY / bitmapScaleY));
            }
            // Remembered so the next move can measure its step for snapping.
            lastMoveX = x;
            lastMoveY = y;
        }
    }

    /**
     * Lays out the handle box around centre (x, y) in view pixels, then rotates its corners and
     * places every handle on them.
     */
    public final void updateHandles(int x, int y) {
        // Half-size factor: a 100 px wide path with scaleX 18 and bitmapScaleX 2 gives 4.5, so
        // width is 450 and the box spans x - 470 to x + 470 before rectOffsetX.
        float effectiveScaleX = scaleX / bitmapScaleX / 2.0F;
        float effectiveScaleY = scaleY / bitmapScaleY / 2.0F;
        float width = pathBounds.width() * effectiveScaleX;
        float height = pathBounds.height() * effectiveScaleY;
        rectOffsetX = pathBounds.left * effectiveScaleX;
        rectOffsetY = pathBounds.top * effectiveScaleY;
        int left = (int) (x - width + rectOffsetX - handlePadding);
        int top = (int) (y - height + rectOffsetY - handlePadding);
        int right = (int) (x + width + rectOffsetX + handlePadding);
        int bottom = (int) (y + height + rectOffsetY + handlePadding);
        boundsRect.set(left, top, right, bottom);
        cornerPoints[0] = left;
        cornerPoints[1] = top;
        cornerPoints[2] = right;
        cornerPoints[3] = top;
        cornerPoints[4] = left;
        cornerPoints[5] = bottom;
        cornerPoints[6] = right;
        cornerPoints[7] = bottom;
        Matrix tempMatrix = rotateTempMatrix;
        tempMatrix.reset();
        // Corners turn about the box centre by the shape rotation.
        tempMatrix.setRotate(rotation, boundsRect.centerX(), boundsRect.centerY());
        tempMatrix.mapPoints(rotatedPoints, cornerPoints);
        // Each rotated corner is pulled halfway toward the box centre; these become the edge
        // handle points.
        tempMatrix.setScale(0.5F, 0.5F, boundsRect.centerX(), boundsRect.centerY());
        tempMatrix.mapPoints(scaledPoints, rotatedPoints);

        // Moves each rect so its centre lands on its rotated corner: delete on top-left, rotate on
        // bottom-right, confirm on top-right.
        topLeftRect.offset((int) rotatedPoints[0] - topLeftRect.centerX(), (int) rotatedPoints[1] - topLeftRect.centerY());
        bottomRightRect.offset((int) rotatedPoints[6] - bottomRightRect.centerX(), (int) rotatedPoints[7] - bottomRightRect.centerY());
        topRightRect.offset((int) rotatedPoints[2] - topRightRect.centerX(), (int) rotatedPoints[3] - topRightRect.centerY());

        handles.setCornerPoints(rotatedPoints);
        handles.setEdgePoints(scaledPoints);
    }

    /**
     * While true, dispatchTouchEvent sends every event to onTouchEvent and children see none.
     */
    public void setDrawMode(boolean z) {
        this.drawMode = z;
    }

    public abstract void onPrepareTouch();

    public float getBitmapRadio() {
        return this.bitmapRadio;
    }

    public void setBitmapRadio(float bitmapRadio) {
        this.bitmapRadio = bitmapRadio;
    }

    /**
     * Returns an empty rect if any bound is exactly 0; otherwise the box widened by half the brush
     * width, for example bounds 100, 200, 300, 400 with width 20 give 90, 190, 310, 410.
     */
    public RectF getCropRectFScale() {
        RectF rectF = new RectF();
        if (boundsLeft != 0 && boundsTop != 0 && boundsRight != 0 && boundsBottom != 0) {
            int offset = paintWidth / 2;
            float left = boundsLeft - offset;
            float top = boundsTop - offset;
            float right = boundsRight + offset;
            rectF.set((int) left, (int) top, (int) right, (int) boundsBottom + offset);
        }
        return rectF;
    }

    public Path getShapePath() {
        return this.shapePath;
    }

    public int getOperateMode() {
        return this.operateMode;
    }

    /**
     * Leaving shape mode stores the pending shape first, so it is not lost.
     */
    public void setOperateMode(int operateMode) {
        if (this.operateMode == MODE_SHAPE && operateMode != MODE_SHAPE) {
            this.commitPath();
        }
        this.operateMode = operateMode;
    }

    public int getShapeMode() {
        return this.shapeMode;
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
    }

    public String getSaveName() {
        return this.saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setCutoutViewListener(CutoutListener cutoutViewListener) {
        this.cutoutViewListener = cutoutViewListener;
    }

    public int getSaveType() {
        return this.saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public int getState() {
        return state;
    }
    public Bitmap getPreviewBitmap() {
        return this.previewBitmap;
    }
    public void setPreviewBitmap(Bitmap previewBitmap) {
        // Both layers redraw to show the new preview.
        this.previewBitmap = previewBitmap;
        this.invalidate();
    }
    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }
    public int getOffset() {
        return offset;
    }
    /**
     * Changing the offset redraws both layers, since it shifts where touches map.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }
    /**
     * Redraws the two layer children instead of this view itself; either may be null while the
     * constructor is still running.
     */
    @Override
    public final void invalidate() {
        if (this.drawView != null) {
            this.drawView.invalidate();
        }
        if (this.touchView != null) {
            this.touchView.invalidate();
        }
    }
    /**
     * Keeps the view size and, when a bitmap is set, builds viewRect and converts widths into
     * bitmap pixels; without a bitmap at this point, viewRect stays unset and handleDrawEvent
     * records nothing.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        if (this.sourceBitmap != null) {
            this.viewRect = new RectF(0.0F, 0.0F, (float) this.viewWidth, (float) this.viewHeight);
            this.tempMatrix.reset();
            float bitmapScaleX = this.sourceBitmap.getWidth() * 1.0F / (float) this.viewWidth;
            float bitmapScaleY = this.sourceBitmap.getHeight() * 1.0F / (float) this.viewHeight;
            tempMatrix.postScale(bitmapScaleX, bitmapScaleY);
            Matrix tempMatrix = new Matrix();
            tempMatrix.postScale(bitmapScaleX, bitmapScaleY);
            RectF rectF = new RectF();
            tempMatrix.mapRect(rectF, this.viewRect);
            tempMatrix.postTranslate(-rectF.left, -rectF.top);
            // Widths are converted from dp-based view pixels to bitmap pixels, starting from the
            // base widths each time.
            this.paintWidth = (int) ((float) CutoutMath.dpToPx(this.context, this.paintSize) * bitmapScaleX);
            // Both widths restart from their view-pixel base and are scaled once; for a scale of
            // 2, a 10 dp brush at density 2 becomes 40 px and the dashes 40 on 40 off.
            this.strokeWidth = (int) ((float) getResources().getDimensionPixelSize(R.dimen.cutout_view_handle_width) * bitmapScaleX);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{(int) (20 * bitmapScaleX), (int) (20 * bitmapScaleX)}, 0.0f));
            dashPaint.setStrokeWidth(this.strokeWidth);
            // The shape drag logic starts from the view centre.
            this.touchX = viewWidth / 2;
            this.touchY = viewHeight / 2;
            // Restored bounds from setCutoutParameter are kept; otherwise the box starts inverted
            // so the first touch defines it.
            if (!hasParameter) {
                boundsLeft = viewWidth;
                boundsTop = viewHeight;
                boundsRight = 0;
                boundsBottom = 0;
            }

            this.invalidate();
        }
    }
    /**
     * Gives false when there is no touch layer; on up or cancel also redraws drawView so finished
     * records appear.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean result = this.touchView != null && handleTouchEvent((BaseCutoutView) this.touchView.owner, event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && this.drawView != null) {
            this.drawView.invalidate();

        }
        return result;
    }

    /**
     * viewRect and the scaled widths are built in onSizeChanged, not here.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        requestLayout();
    }

    /**
     * Replays every undoList record, regardless of historyIndex, onto a copy of the source with
     * clearPaint so each path area is cleared: mode 1 along a stroke, mode 2 as a translated and
     * scaled fill, mode 0 as a filled area; other modes are skipped.
     */
    public Bitmap getDrawBitmap() {
        this.drawBitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
        this.drawCanvas = new Canvas(this.drawBitmap);
        this.drawCanvas.setDrawFilter(this.drawFilter);

        int i = 0;
        for (int count = this.undoList.size(); i < count; ++i) {
            CutoutData data = this.undoList.get(i);
            if (data.mode == 1) {
                clearPaint.setStyle(Paint.Style.STROKE);
                clearPaint.setStrokeWidth(data.strokeWidth);
                drawCanvas.drawPath(data.path, clearPaint);
            } else if (data.mode == MODE_SHAPE) {
                clearPaint.setMaskFilter(null);
                clearPaint.setStrokeWidth(data.strokeWidth);
                clearPaint.setStyle(Paint.Style.FILL);
                drawCanvas.save();
                drawCanvas.translate(data.translateX, data.translateY);
                drawCanvas.scale(data.scaleX, data.scaleY);
                drawCanvas.drawPath(data.path, clearPaint);
                drawCanvas.restore();
            } else if (data.mode == 0) {
                clearPaint.setStrokeWidth(data.strokeWidth);
                clearPaint.setStyle(Paint.Style.FILL);
                drawCanvas.drawPath(data.path, clearPaint);
            }
        }

        // Puts clearPaint back to stroke style for later freehand use.
        this.clearPaint.setMaskFilter(null);
        this.clearPaint.setStyle(Paint.Style.STROKE);
        return this.drawBitmap;
    }
    /**
     * Replays every undoList record as visible marks on a copy of the source: mode 1 as red
     * strokes, shapes as red fills, mode 0 as a dashed outline, and any other mode is cleared with
     * clearPaint; records without a path are skipped.
     */
    public Bitmap getEraserBitmap() {
        this.drawBitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
        this.drawCanvas = new Canvas(this.drawBitmap);
        this.drawCanvas.setDrawFilter(this.drawFilter);

        for (int i = 0, count = this.undoList.size(); i < count; ++i) {
            CutoutData data = this.undoList.get(i);
            int mode = data.mode;
            Path path = data.path;
            if (path != null) {
                if (mode == 1) {
                    this.eraserPaint.setColor(Color.RED);
                    this.eraserPaint.setStrokeWidth(data.strokeWidth);
                    this.drawCanvas.drawPath(data.path, this.eraserPaint);
                } else if (mode == MODE_SHAPE) {
                    this.fillPaint.setColor(Color.RED);
                    this.drawCanvas.save();
                    this.drawCanvas.translate(data.translateX, data.translateY);
                    this.drawCanvas.scale(data.scaleX, data.scaleY);
                    this.drawCanvas.drawPath(data.path, this.fillPaint);
                    this.drawCanvas.restore();
                } else if (mode == 0) {
                    this.drawCanvas.drawPath(path, this.dashPaint);
                } else {
                    this.clearPaint.setStrokeWidth(data.strokeWidth);
                    this.drawCanvas.drawPath(data.path, this.clearPaint);
                }
            }
        }

        return this.drawBitmap;
    }

    /**
     * Converts dp to view pixels, then to bitmap pixels once a bitmap and width are known: 10 dp
     * at density 2 is 20 px, times a ratio of 2 is 40; halfPaintWidth stays in view pixels.
     */
    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
        this.paintWidth = CutoutMath.dpToPx(this.context, paintSize);
        this.halfPaintWidth = (int) ((float) this.paintWidth * 0.5F);
        if (this.sourceBitmap != null && this.viewWidth != 0) {
            float ratio = this.sourceBitmap.getWidth() * 1.0F / (float) this.viewWidth;
            this.paintWidth = (int) ((float) this.paintWidth * ratio);
        }

        this.clearPaint.setStrokeWidth(this.paintWidth);
        this.eraserPaint.setStrokeWidth(this.paintWidth);
        this.brushPaint.setStrokeWidth(this.paintWidth);
    }
    public void setUp(boolean isTouchUp) {
        this.isTouchUp = isTouchUp;
    }

    /**
     * Restores saved history; null is ignored, redo records are appended to any present, and an
     * empty or missing undo list clears undoList.
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        if (cutoutParameter != null) {
            hasParameter = true;
            List<CutoutData> redo = cutoutParameter.redoList;
            if (redo != null && redo.size() > 0) {
                redoList.addAll(redo);
            }
            List<CutoutData> undo = cutoutParameter.undoList;
            if (undo != null && undo.size() > 0) {
                undoList.addAll(undo);
            } else {
                undoList.clear();
            }
            boundsBottom = cutoutParameter.bottom;
            boundsTop = cutoutParameter.top;
            boundsRight = cutoutParameter.right;
            boundsLeft = cutoutParameter.left;
            // Restored bounds survive onSizeChanged through hasParameter; the listener is told the
            // restored state.
            operateMode = MODE_NONE;
            state = cutoutParameter.state;
            saveType = cutoutParameter.saveType;
            historyIndex = cutoutParameter.historyIndex;
            showPoint = false;
            if (cutoutViewListener != null) {
                getNextSize();
                cutoutViewListener.onStateChanged(state);
            }
            this.invalidate();
        }
    }
    public void setCutoutPreview(boolean previewMode) {
        this.previewMode = previewMode;
        this.invalidate();
    }
    public void setState(int state) {
        this.state = state;
    }
    /**
     * Places a new shape at the centre, resetting angle and move mode; ignored without a bitmap
     * and assumes a non-zero view size.
     */
    public void setShapePath(Path path) {
        Bitmap bitmap = sourceBitmap;
        if (bitmap != null) {
            hasShape = true;
            pinchRotation = 0.0f;
            rotation = 0.0f;
            prevAngle = 0.0f;
            shapeMode = SHAPE_MOVE;
            shapePath.reset();
            shapePath.addPath(path);
            originalPath.reset();
            originalPath.addPath(path);
            // pathBounds comes from the untransformed path and is the pivot for later rotation.
            originalPath.computeBounds(pathBounds, true);

            transformedPath.reset();
            transformedPath.addPath(originalPath);

            bitmapScaleX = bitmap.getWidth() * 1.0f / viewWidth;
            bitmapScaleY = sourceBitmap.getHeight() * 1.0f / viewHeight;

            // Starts nine times the bitmap scale, so a bitmap twice the view width gives 18.
            scaleX = bitmapScaleX * 9;
            scaleY = bitmapScaleY * 9;

            // Initial offsets come from m0_2.C with the bitmap centre as the point.
            cutoutOffsetX = m0_2.C(pathBounds.width() + pathBounds.left, scaleX,
                    2,  sourceBitmap.getWidth() / 2);
            cutoutOffsetY = m0_2.C(pathBounds.height() + pathBounds.top, scaleY,
                    2, sourceBitmap.getHeight() / 2);

            int centerX = viewWidth / 2;
            int centerY = viewHeight / 2;
            startX = centerX;
            startY = centerY;
            originX = startX;
            originY = startY;

            // Handles are laid out around the view centre, matching startX/startY and
            // originX/originY.
            updateHandles(centerX, centerY);
            invalidate();
        }
    }
    public void setSave(boolean save) {
    }

    /**
     * Lets the static handleTouchEvent reach View.onTouchEvent without going back through this
     * class's final override.
     */
    private boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
