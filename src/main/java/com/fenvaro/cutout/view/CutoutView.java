/*
 * Interactive Android view for marking parts of a bitmap to cut out. The user can draw closed
 * freeform outlines, stroked lines, or transparent-clearing strokes, or place a shape that can be
 * moved, rotated and scaled. Touches arrive through dispatchTouchEvent and onTouchEvent, are
 * shifted down by offset, and reach onDrawTouch. That method maps them into bitmap coordinates,
 * extends the live paths and, on release, records a CutoutData entry in operationList and
 * undoList. Shape gestures go through updateTouchState, rotateAndScale and computeHandles. onDraw
 * replays every recorded entry onto a fresh copy of sourceBitmap each frame, then overlays the
 * shape controls and a magnifier tile; getDrawBitmap and getEraserBitmap replay the same list into
 * a returned bitmap.
 */
package com.fenvaro.cutout.view;

import com.fenvaro.cutout.R;
import handle.CropHandles;

import util.CutoutPath;

import util.CutoutMath;

import listener.CutoutListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;

import java.util.ArrayList;

public class CutoutView extends DetailView {
    /**
     * Vertical shift in view pixels. onTouchEvent adds it to every touch y, and updateTouchState
     * subtracts it again before hit-testing handles. When it is non-zero, drawTouchPoint also
     * fills a circle at the shifted point.
     */
    public float offset;
    /**
     * Source bitmap scaled to view size. drawTilePreview builds it once and copies it on every
     * magnifier frame.
     */
    public Bitmap cachedBitmap;
    /**
     * previewMode makes onDraw show only the preview bitmap and makes onTouchEvent swallow input.
     * drawMode makes dispatchTouchEvent send every event straight to onTouchEvent.
     */
    public boolean previewMode, drawMode;
    /**
     * Adds the anti-alias flag to every draw on the canvases it is set on.
     */
    public final PaintFlagsDrawFilter drawFilter;
    public Canvas drawCanvas;
    /**
     * Working copy of sourceBitmap. onDraw, getDrawBitmap and getEraserBitmap each rebuild it from
     * scratch and then replay operationList into it through drawCanvas.
     */
    public Bitmap cutoutBitmap;
    /**
     * Cleared when preview mode or a two-finger touch outside shape mode suppresses drawing.
     * onDraw then skips the brush circle and the magnifier.
     */
    public boolean drawEnabled;
    /**
     * Latest touch point in view pixels, with offset already added. The brush circle and the
     * magnifier tile follow it.
     */
    public float touchX, touchY;
    /**
     * With DST_IN and alpha 0, the destination alpha is multiplied by zero, so anything this paint
     * covers becomes fully transparent.
     */
    public final Paint clearPaint;
    public final Paint eraserPaint;
    public final Paint previewPaint;
    public final Paint previewPathPaint;
    /**
     * Half the brush width in view pixels. Unlike paintWidth, it is never converted to bitmap
     * units, because the circles it sizes are drawn on the view canvas.
     */
    public int brushRadius;
    /**
     * eraseLinePath, eraseFreePath and freeformPath are the live bitmap-space paths for operate
     * modes 1, 3 and 0. Each is reset once the stroke is recorded.
     */
    public final CutoutPath eraseLinePath;
    public final CutoutPath eraseFreePath;
    public final CutoutPath freeformPath;
    /**
     * shapePath is the shape after rotation and edge scaling. originalShapePath is the base that
     * rotateAndScale copies from before applying the full rotation again, so repeated small
     * rotations do not build up error.
     */
    public final CutoutPath shapePath;
    public final CutoutPath originalShapePath;
    /**
     * operationList holds recorded entries in replay order. After every commit, undoList is
     * rebuilt to match it if their sizes differ.
     */
    public final ArrayList<CutoutData> operationList;
    public final ArrayList<CutoutData> undoList;
    public final Context context;
    /**
     * Offset-shifted down point. Movement is measured from here against touchSlop.
     */
    public float touchDownX, touchDownY;
    public int touchSlop;
    /**
     * New path for each gesture, stored as the recorded entry's path. Later resets of the live
     * paths therefore leave recorded entries intact.
     */
    public CutoutPath currentPath;
    public final CutoutPath shapeDisplayPath;
    /**
     * Position within undoList that getState compares against. Each commit sets it to the list
     * size.
     */
    public int undoIndex;
    public CutoutListener listener;
    public boolean showPoint;
    public int paintWidth;
    public final Matrix viewMatrix;
    /**
     * Box around drawn touches in view pixels. onSizeChanged inverts it (left = width, right = 0),
     * so the first min/max comparison collapses it onto the first touch point.
     */
    public float boundLeft, boundRight, boundBottom, boundTop;

    // -------- Crop / transform fields --------
    public final CropHandles handles;
    public final RectF cropRect;
    /**
     * Crop-box corners as x,y pairs in the order top-left, top-right, bottom-left, bottom-right.
     * rawCorners is the unrotated box, cornerPoints is after rotation about the box centre, and
     * scaledCorners is the rotated corners pulled halfway toward that centre.
     */
    public final float[] cornerPoints, rawCorners, scaledCorners;
    public final Matrix shapeMatrix;
    public final RectF shapeBounds;
    public final int handlePadding;
    /**
     * Half the side of the magnifier tile; tileSize is set to twice this value, so the tile's
     * centre sits handleSize in from its corner.
     */
    public int handleSize;
    public int circleRadius;

    // Drawable resources
    public final Drawable startHandleDrawable, endHandleDrawable, centerHandleDrawable;
    public final Rect startHandleRect, endHandleRect, centerHandleRect;
    // Transform state
    public float scaleX, scaleY, rotation, lastAngle;

    // Bitmap size relative to view size
    public float bitmapRatioX, bitmapRatioY;

    public BitmapShader shader;
    public final Matrix tileMatrix;
    public final BitmapDrawable tileDrawable;
    public final ShapeDrawable cropDrawable;
    /**
     * Which top corner holds the magnifier tile: right when true, left when false. drawTilePreview
     * only flips it when the touch enters the tile-sized square at the other top corner.
     */
    public boolean tileMirrored = false;
    public Bitmap previewBitmap;
    public final Path previewPath;
    public int tileSize = 300;
    public final Paint circlePaint;

    public final Paint guidePaint;
    public final Matrix bitmapMatrix;
    public int paintSizeDp, paintColor;
    public int strokeWidth;
    public final Paint dashPaint;
    public final Paint linePaint;
    public float startX, startY, anchorX, anchorY;
    public float lastX, lastY;
    /**
     * canSnap gates whether a move updates the shape's translation and handles. updateTouchState
     * clears it to hold the shape still while it sits on a centre line and the finger barely
     * moves.
     */
    public boolean inHandleDrag, moved, horizontallyAligned, verticallyAligned, canSnap;
    public int selectedColor;
    public final Paint shapeFillPaint, strokePaint;
    /**
     * shapeMode comes from the down-point hit test in updateTouchState. 0 moves the shape, 1
     * clears it, 2 is a pinch, 3 rotates and scales, 4 commits, 5–8 are edge scaling, and 9 is
     * outside the box.
     */
    public int saveType, operateMode, shapeMode;
    public boolean showShape, finished, pressedHandle;
    /**
     * Pinch and rotate-handle scaling state. scaleDelta accumulates, and lastScaleDelta is the
     * value already applied, so rotateAndScale only adds the difference.
     */
    public float startDistance, scaleDelta, lastScaleDelta;
    public String saveName;
    /**
     * Bitmap-space gap between the grab point and the crop centre, subtracted from the shape
     * translation. It is zeroed for every shape mode except a plain move.
     */
    public float rotateOffsetX, rotateOffsetY;
    public float scaleStartX, scaleStartY;
    /**
     * Offset of the shape bounds' origin in view pixels, as computed by computeHandles. Callers
     * subtract it from the anchor so the crop box stays centred there.
     */
    public float shapeOffsetX, shapeOffsetY;
    /**
     * Alpha 80 paint used to lay the marked cutout translucently over the source inside the
     * magnifier.
     */
    public final Paint maskPaint;
    /**
     * Bitmap-space translation applied before scaleX/scaleY when the shape is drawn and recorded.
     */
    public float shapeTranslateX = 0, shapeTranslateY = 0;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Several fields get a literal default here and are overwritten further down from resources or
     * screen density, so the later assignment is the one that stands. The paints are built once
     * and restyled during drawing.
     */
    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleSize = 150;
        tileSize = 300;
        finished = true;
        touchSlop = 0;
        undoIndex = 0;
        operationList = new ArrayList<>();
        undoList = new ArrayList<>();
        shapeTranslateX = 0;
        shapeTranslateY = 0;
        viewMatrix = new Matrix();
        boundLeft = 0;
        boundRight = 0;
        boundBottom = 0;
        boundTop = 0;
        brushRadius = 25;
        paintSizeDp = 10;
        paintWidth = 10;
        previewMode = false;
        drawMode = false;
        tileMatrix = new Matrix();
        tileMirrored = false;
        bitmapMatrix = new Matrix();

        startHandleRect = new Rect();
        endHandleRect = new Rect();
        centerHandleRect = new Rect();

        // Initialize crop state
        cropRect = new RectF();
        cornerPoints = new float[8];
        rawCorners = new float[8];
        scaledCorners = new float[8];
        shapeBounds = new RectF();

        scaleX = 1.0f;
        scaleY = 1.0f;
        rotation = 0f;
        lastAngle = 0f;
        bitmapRatioX = 1;
        bitmapRatioY = 1;
        handlePadding = 20;

        shapeMatrix = new Matrix();
        paintColor = Color.BLUE;
        offset = 0;
        showPoint = false;
        circleRadius = 30;

        selectedColor = Color.BLUE;
        inHandleDrag = false;
        moved = false;
        horizontallyAligned = false;
        verticallyAligned = false;
        canSnap = true;
        drawEnabled = true;
        saveType = 3;
        operateMode = 0;
        shapeMode = 0;
        startDistance = 1f;
        scaleDelta = 0;
        lastScaleDelta = 0;
        showShape = false;
        pressedHandle = false;
        previewPath = new Path();

        this.context = context;
        Resources res = context.getResources();
        handles = new CropHandles(res);

        paintColor = res.getColor(R.color.cutout_selected);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
        circleRadius = res.getDimensionPixelSize(R.dimen.cutout_circle_radius);
        // paintWidth stays in view pixels until onSizeChanged or setPaintSize converts it to
        // bitmap units.
        paintWidth = CutoutMath.dpToPx(context, paintSizeDp);
        brushRadius = (int) (paintWidth * 0.5f);

        maskPaint = new Paint();
        maskPaint.setAlpha(80);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(paintWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLUE);

        previewPaint = new Paint();
        previewPaint.setAntiAlias(true);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setAlpha(254);

        previewPathPaint = new Paint();
        previewPathPaint.setAntiAlias(true);
        previewPathPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPathPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPathPaint.setStrokeWidth(20);
        previewPathPaint.setColor(Color.RED);

        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeWidth(2);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAlpha(125);
        guidePaint.setColor(Color.WHITE);

        strokeWidth = res.getDimensionPixelSize(R.dimen.cutout_dash_width);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.RED);
        // A 20-on, 20-off dash in view units. onSizeChanged replaces it with spacing scaled to the
        // bitmap.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 10));

        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setColor(Color.RED);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(paintWidth);

        clearPaint = new Paint();
        // Clearing paint: see the field note. Its stroke width and style are switched per entry
        // while replaying.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clearPaint.setAntiAlias(true);
        clearPaint.setDither(true);
        clearPaint.setAlpha(0);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeWidth(paintWidth);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(5.0f);
        circlePaint.setAlpha(200);

        shapeFillPaint = new Paint();
        shapeFillPaint.setAntiAlias(true);
        shapeFillPaint.setStrokeJoin(Paint.Join.ROUND);
        shapeFillPaint.setStrokeCap(Paint.Cap.ROUND);
        shapeFillPaint.setStrokeWidth(1);
        shapeFillPaint.setColor(Color.RED);
        shapeFillPaint.setStyle(Paint.Style.FILL);

        selectedColor = context.getResources().getColor(R.color.cutout_selected);
        int lineWidthPx = CutoutMath.dpToPx(context, 2.0f);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineWidthPx);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(selectedColor);

        Bitmap tileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutout_tile);
        tileDrawable = new BitmapDrawable(context.getResources(), tileBitmap);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tileDrawable.setDither(true);

        // Magnifier half-size of 50 dp. tileSize becomes 100 dp, which replaces the earlier 150
        // and 300 literals.
        handleSize = CutoutMath.dpToPx(context, 50.0f);
        tileSize = handleSize * 2;
        cropDrawable = new ShapeDrawable(new RectShape());
        cropDrawable.setBounds(0, 0, tileSize, tileSize);
        tileMatrix.setScale(1.0f, 1.0f);
        eraseLinePath = new CutoutPath();
        eraseFreePath = new CutoutPath();
        shapeDisplayPath = new CutoutPath();
        originalShapePath = new CutoutPath();
        freeformPath = new CutoutPath();
        shapePath = new CutoutPath();

        // Movement smaller than this, in pixels, does not count as a move in onTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        startHandleDrawable = res.getDrawable(R.drawable.cutout_handle_delete);
        endHandleDrawable = res.getDrawable(R.drawable.cutout_handle_rotate);
        centerHandleDrawable = res.getDrawable(R.drawable.cutout_handle_confirm);
        // The three handle rects only get their size here. computeHandles moves them with offset,
        // which keeps that size.
        int handleSizeDp = res.getDimensionPixelSize(R.dimen.cutout_handle_size);
        startHandleRect.set(0, 0, handleSizeDp, handleSizeDp);
        endHandleRect.set(0, 0, handleSizeDp, handleSizeDp);
        centerHandleRect.set(0, 0, handleSizeDp, handleSizeDp);

        CutoutMath.dpToPx(context, 1f);

    }

    /**
     * Undo status for the listener. It returns 3 for an empty list, 2 when undoIndex is at the
     * end, 1 when it is at the start, and 0 otherwise. For example, 4 entries with undoIndex 2
     * give 0.
     */
    private int getState() {
        int count = undoList.size();

        if (count == 0) {
            return 3;
        }
        if (undoIndex == count) {
            return 2;
        }
        if (undoIndex == 0) {
            return 1;
        }
        return 0;
    }

    public void setUp(boolean end) {
        finished = end;
    }

    /**
     * Widens the stored bounds to include rect; a null rect leaves them unchanged.
     */
    private void setBoundsLimit(RectF rect) {
        if (rect != null) {
            this.boundLeft = Math.min(this.boundLeft, rect.left);
            this.boundRight = Math.max(this.boundRight, rect.right);
            this.boundTop = Math.min(this.boundTop, rect.top);
            this.boundBottom = Math.max(this.boundBottom, rect.bottom);
        }
    }

    /**
     * Core stroke handler. touchX/touchY are view pixels with offset applied, and each call turns
     * them into a bitmap-space point. Down starts the live path for the current operate mode plus
     * a new currentPath, move extends both, and any other action records the stroke. Shape mode
     * (2) is sent to updateTouchState instead and never recorded here.
     */
    public final void onDrawTouch(MotionEvent motionEvent, float touchX, float touchY) {
        CutoutPath pathEraseLine = this.eraseLinePath;
        CutoutPath pathEraseFree = this.eraseFreePath;
        CutoutPath pathFreeform = this.freeformPath;
        // Without a bitmap or a measured size there is no ratio to map with, so the event is
        // dropped.
        if (sourceBitmap != null && this.viewWidth != 0 && this.viewHeight != 0) {
            viewMatrix.reset();
            float[] points = {touchX, touchY};
            bitmapRatioX = ((1.0f * sourceBitmap.getWidth()) / this.viewWidth);
            bitmapRatioY = ((1.0f * sourceBitmap.getHeight()) / this.viewHeight);
            // Maps view to bitmap space. For example, with a 2160×3840 bitmap in a 1080×1920 view,
            // the ratio is 2 and touch (100, 50) becomes (200, 100). The translate moves the
            // scaled viewRect back to the origin, which adds nothing when viewRect starts at 0,0
            // as onSizeChanged sets it.
            viewMatrix.postScale(bitmapRatioX, bitmapRatioY);
            RectF rect = new RectF();
            viewMatrix.mapRect(rect, viewRect);
            viewMatrix.postTranslate(-rect.left, -rect.top);
            viewMatrix.mapPoints(points);
            float downX = points[0];
            float downY = points[1];
            // Grow the touched bounds
            if (operateMode != 2 && operateMode != 3) {
                boundLeft = Math.min(touchX, boundLeft);
                boundTop = Math.min(touchY, boundTop);
                boundBottom = Math.max(touchY, boundBottom);
                boundRight = Math.max(touchX, boundRight);
            }
            int action = motionEvent.getAction();
            // Any action other than down, up and move, such as cancel, falls through to the up
            // branch below and so also commits the stroke.
            if (action == MotionEvent.ACTION_DOWN) {
                // A new path for every gesture, so the one stored by the previous entry is never
                // reused.
                currentPath = new CutoutPath();
                if (operateMode == 3) {
                    pathEraseFree.moveTo(downX, downY);
                } else if (operateMode == 1) {
                    pathEraseLine.moveTo(downX, downY);
                } else if (operateMode == 2) {
                    // The shape branch passes both the bitmap-space point, which becomes the
                    // translation, and the integer view point, which is used for hit tests and
                    // handle layout.
                    lastX = this.touchDownX;
                    lastY = this.touchDownY;
                    updateTouchState(downX, downY, true, (int) touchX, (int) touchY);
                } else if (operateMode == 0) {
                    pathFreeform.moveTo(downX, downY);
                }
                currentPath.moveTo(downX, downY);
            } else if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (operateMode == 3) {
                        pathEraseFree.lineTo(downX, downY);
                    } else if (operateMode == 1) {
                        pathEraseLine.lineTo(downX, downY);
                    } else if (operateMode == 2) {
                        updateTouchState(downX, downY, false, (int) touchX, (int) touchY);
                    } else if (operateMode == 0) {
                        pathFreeform.lineTo(downX, downY);
                    }
                    currentPath.lineTo(downX, downY);
                }
            } else if (operateMode != 2) {
                CutoutData data = new CutoutData();
                // A freeform outline is closed so it can be filled. Its width is 1, while stroked
                // modes keep the current brush width in bitmap units.
                if (operateMode == 0) {
                    pathFreeform.close();
                    currentPath.close();
                    data.strokeWidth = (1f);
                } else {
                    data.strokeWidth = (paintWidth);
                }
                data.mode = operateMode;
                data.path = currentPath;
                data.left = (boundLeft);
                data.right = (boundRight);
                data.top = (boundTop);
                data.bottom = (boundBottom);
                this.operationList.add(data);
                this.undoList.add(data);
                // Only the live paths are reset. The entry keeps currentPath, which the next down
                // replaces.
                eraseLinePath.reset();
                eraseFreePath.reset();
                freeformPath.reset();
                // Keeps undoList identical to operationList after the append.
                if (undoList.size() != operationList.size()) {
                    undoList.clear();
                    undoList.addAll(operationList);
                }
                // With undoIndex at the end of a non-empty list, getState reports 2 for every
                // stroke recorded here.
                undoIndex = undoList.size();
                if (listener != null) {
                    listener.onStateChanged(getState());
                }
            }
        }
    }

    /**
     * Shape interaction. On a down event it picks shapeMode from what the finger hit. On every
     * call it runs the clear or commit action for modes 1 and 4. On moves of an unfinished gesture
     * it recomputes the shape translation and the crop box at the given point, unless the
     * centre-line hold applies.
     */
    public final void updateTouchState(float translatedPathX, float translatedPathY, boolean isDownEvent, int touchX, int touchY) {
        final RectF cropRect = this.cropRect;

        if (isDownEvent) {
            pressedHandle = false;
            // Edge handles are only hit-tested while the shape is within 3 degrees of upright.
            // touchY has offset added, so it is removed to compare in the coordinates the handles
            // were laid out in.
            boolean nearZero = Math.abs(rotation) < 3f;

            // Check edge handles (scale)
            if (handles.leftHandle.contains(touchX, touchY - offset) && nearZero) {
                shapeMode = 5;
                inHandleDrag = true;
                pressedHandle = true;
            } else if (handles.topHandle.contains(touchX, touchY - offset) && nearZero) {
                shapeMode = 6;
                inHandleDrag = true;
                pressedHandle = true;
            } else if (handles.rightHandle.contains(touchX, touchY - offset) && nearZero) {
                shapeMode = 7;
                inHandleDrag = true;
                pressedHandle = true;
            } else if (handles.bottomHandle.contains(touchX, touchY - offset) && nearZero) {
                shapeMode = 8;
                inHandleDrag = true;
                pressedHandle = true;
            }
            // Check start handle (delete)
            else if (startHandleRect.contains(touchX, (int) (touchY - offset))) {
                shapeMode = 1;
                inHandleDrag = false;
            }
            // Check end handle (rotate)
            else if (endHandleRect.contains(touchX, (int) (touchY - offset))) {
                shapeMode = 3;
                inHandleDrag = true;
            }
            // Check center handle (confirm)
            else if (centerHandleRect.contains(touchX, (int) (touchY - offset))) {
                shapeMode = 4;
                inHandleDrag = false;
            }
            // Inside crop area (move)
            else if (cropRect.contains(touchX, touchY - offset)) {
                shapeMode = 0;
                inHandleDrag = false;
                // For a plain move, remembers how far from the crop centre the finger grabbed, in
                // bitmap units. Subtracting it later stops the shape from jumping to centre itself
                // under the finger.
                rotateOffsetX = (this.touchX - cropRect.centerX()) * bitmapRatioX;
                rotateOffsetY = (this.touchY - cropRect.centerY()) * bitmapRatioY;
            }
            // Outside crop area
            else {
                inHandleDrag = false;
                shapeMode = 9;
            }
        }

        // Any touch outside the box hides the controls until the next hit.
        showShape = shapeMode != 9;

        // These actions repeat on every call while shapeMode stays 1 or 4. After a commit the
        // shape path is empty, so later commits do nothing.
        if (shapeMode == 1) {
            originalShapePath.reset();
            shapePath.reset();
            if (listener != null) {
                listener.onShapeCleared();
            }
        } else if (shapeMode == 4) {
            commitShape();
        }

        // Moves only act while a gesture is in progress and started on the shape.
        if (!isDownEvent && !finished && shapeMode != 9) {
            if (shapeMode != 0) {
                rotateOffsetX = 0;
                rotateOffsetY = 0;
            }

            // Rotation and pinch never hold. Other modes hold while the crop centre is within 3 px
            // of a view centre line and the finger moved less than 3 px since the last call. For
            // example, dx = 2 and moveX = 1 give a hold, unless moveY > 3 or an edge handle is
            // being dragged.
            if (shapeMode == 3 || shapeMode == 2) {
                canSnap = true;
            } else {
                float dx = cropRect.centerX() - this.viewWidth / 2;
                float dy = cropRect.centerY() - this.viewHeight / 2;
                horizontallyAligned = Math.abs(dx) < 3f;
                verticallyAligned = Math.abs(dy) < 3f;

                float moveX = Math.abs(touchX - lastX);
                float moveY = Math.abs(touchY - lastY);

                if (horizontallyAligned && moveX < 3f) {
                    canSnap = false;
                }
                if (verticallyAligned && moveY < 3f) {
                    canSnap = false;
                }
                // Releases the hold once neither axis is aligned, the finger moves more than 3 px,
                // or an edge handle is dragged.
                if (!horizontallyAligned && !verticallyAligned || moveX > 3f || moveY > 3f || inHandleDrag) {
                    canSnap = true;
                }
            }

            if (canSnap) {
                // The translation puts the shape's scaled extent around the bitmap-space touch
                // point, minus the grab offset. The handles are laid out at the matching view
                // point.
                final RectF bounds = this.shapeBounds;
                // Position based on rect center
                shapeTranslateX = CutoutMath.centerTranslate(
                        bounds.width() + bounds.left,
                        scaleX, 2.0f, translatedPathX) - rotateOffsetX;
                shapeTranslateY = CutoutMath.centerTranslate(
                        bounds.height() + bounds.top,
                        scaleY, 2.0f, translatedPathY) - rotateOffsetY;

                // Converts the bitmap-space grab offset back to view pixels, so the crop box is
                // centred where the shape is drawn.
                int hx = (int) (touchX - rotateOffsetX / bitmapRatioX);
                int hy = (int) (touchY - rotateOffsetY / bitmapRatioY);
                computeHandles(hx, hy);
            }

            // Stored for the next call's 3 px movement test.
            lastX = touchX;
            lastY = touchY;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // In draw mode, child views never see the events.
        if (drawMode) {
            return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    // Lays out the crop rectangle and its handles around the given view point.
    public final void computeHandles(int centerX, int centerY) {
        // Each half-scale is the factor that turns a shape-bounds length into half its on-screen
        // length. For example, a width of 100 with scaleX 18 and ratio 2 gives a half-scale of 4.5
        // and a halfWidth of 450 view pixels.
        float halfScaleX = scaleX / bitmapRatioX / 2.0f;
        float halfScaleY = scaleY / bitmapRatioY / 2.0f;
        RectF bounds = this.shapeBounds;
        float halfWidth = bounds.width() * halfScaleX;
        float halfHeight = bounds.height() * halfScaleY;
        float offsetLeft = bounds.left * halfScaleX;
        shapeOffsetX = offsetLeft;
        float offsetTop = bounds.top * halfScaleY;
        shapeOffsetY = offsetTop;
        float x = centerX;
        float padding = handlePadding;
        float y = centerY;
        RectF cropRect = this.cropRect;
        // The box is centred on the given point, shifted by the scaled bounds origin and padded by
        // handlePadding on each side. Each edge is truncated to an integer.
        float left = (int) (x - halfWidth + offsetLeft - padding);
        float top = (int) (y - halfHeight + offsetTop - padding);
        float right = (int) (x + halfWidth + offsetLeft + padding);
        float bottom = (int) (y + halfHeight + offsetTop + padding);
        cropRect.set(left, top, right, bottom);
        float[] corners = rawCorners;
        corners[0] = left;
        corners[1] = top;
        corners[2] = right;
        corners[3] = top;
        corners[4] = left;
        corners[5] = bottom;
        corners[6] = right;
        corners[7] = bottom;
        Matrix m = shapeMatrix;
        m.reset();
        // Rotates the corners about the box centre by the shape's current rotation.
        m.setRotate(rotation, cropRect.centerX(), cropRect.centerY());
        m.mapPoints(cornerPoints, corners);
        // setScale replaces the rotation, but it is applied to the already rotated points, so
        // scaledCorners keeps the rotation. Each corner ends up halfway to the centre.
        m.setScale(0.5f, 0.5f, cropRect.centerX(), cropRect.centerY());
        m.mapPoints(scaledCorners, cornerPoints);
        // The handles are centred on the rotated corners: start on top-left, end on bottom-right,
        // and centre on top-right.
        int startX = (int) cornerPoints[0];
        startHandleRect.offset(startX - startHandleRect.centerX(), (int) cornerPoints[1] - startHandleRect.centerY());
        int endX = (int) cornerPoints[6];
        endHandleRect.offset(endX - endHandleRect.centerX(), (int) cornerPoints[7] - endHandleRect.centerY());
        int centerHandleX = (int) cornerPoints[2];
        centerHandleRect.offset(centerHandleX - centerHandleRect.centerX(), (int) cornerPoints[3] - centerHandleRect.centerY());
        // Edge-handle positions are derived from the rotated and halved corners.
        handles.updateCorners(cornerPoints);
        handles.updateScaledCorners(scaledCorners);
    }

    /**
     * Draws the rotated crop box, the three corner handles, the edge handles when nearly upright,
     * and centre guide lines. It does nothing outside shape mode, after a clear, with an empty
     * shape, or while the controls are hidden.
     */
    public final void drawShapeControls(Canvas canvas) {
        if (operateMode != 2 || shapeMode == 1 || shapePath.isEmpty() || !showShape) {
            return;
        }

        // linePaint is switched to fill for the edge handles below, so it is restored on every
        // call.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(selectedColor);

        // Draw crop rectangle using cornerPoints order: TL, TR, BL, BR
        canvas.drawLine(cornerPoints[0], cornerPoints[1],
                cornerPoints[2], cornerPoints[3], linePaint); // TL→TR
        canvas.drawLine(cornerPoints[2], cornerPoints[3],
                cornerPoints[6], cornerPoints[7], linePaint); // TR→BR
        canvas.drawLine(cornerPoints[6], cornerPoints[7],
                cornerPoints[4], cornerPoints[5], linePaint); // BR→BL
        canvas.drawLine(cornerPoints[4], cornerPoints[5],
                cornerPoints[0], cornerPoints[1], linePaint); // BL→TL

        // Draw corner drawables
        if (startHandleDrawable != null) {
            startHandleDrawable.setBounds(startHandleRect);
            startHandleDrawable.draw(canvas);
        }
        if (endHandleDrawable != null) {
            endHandleDrawable.setBounds(endHandleRect);
            endHandleDrawable.draw(canvas);
        }
        if (centerHandleDrawable != null) {
            centerHandleDrawable.setBounds(centerHandleRect);
            centerHandleDrawable.draw(canvas);
        }

        // Draw scale handles
        if (Math.abs(rotation) < 5f) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.WHITE);
            canvas.drawCircle(handles.leftHandle.centerX(), handles.leftHandle.centerY(), handles.handleRadius, linePaint);
            canvas.drawCircle(handles.topHandle.centerX(), handles.topHandle.centerY(), handles.handleRadius, linePaint);
            canvas.drawCircle(handles.rightHandle.centerX(), handles.rightHandle.centerY(), handles.handleRadius, linePaint);
            canvas.drawCircle(handles.bottomHandle.centerX(), handles.bottomHandle.centerY(), handles.handleRadius, linePaint);

            // Edge-handle guide lines appear only during an active edge drag.
            if (!finished && inHandleDrag) {
                guidePaint.setColor(Color.WHITE);
                canvas.drawLine(handles.firstGuideStart.x, handles.firstGuideStart.y, handles.firstGuideEnd.x, handles.firstGuideEnd.y, guidePaint);
                canvas.drawLine(handles.secondGuideStart.x, handles.secondGuideStart.y, handles.secondGuideEnd.x, handles.secondGuideEnd.y, guidePaint);
            }
        }

        // Draw alignment guides
        if (moved && !inHandleDrag) {
            // The vertical centre line turns to the selected colour while the crop centre is
            // within 3 px of it horizontally, and the horizontal line likewise.
            if (horizontallyAligned) {
                guidePaint.setColor(selectedColor);
            } else {
                guidePaint.setColor(Color.WHITE);
            }
            float hCenter = (float) (this.viewWidth / 2);
            canvas.drawLine(hCenter, 0, hCenter, this.viewHeight, guidePaint);

            if (verticallyAligned) {
                guidePaint.setColor(selectedColor);
            } else {
                guidePaint.setColor(Color.WHITE);
            }
            float vCenter = (float) (this.viewHeight / 2);
            canvas.drawLine(0, vCenter, this.viewWidth, vCenter, guidePaint);
        }
    }

    /**
     * Applies rotation from the angle swept around the crop centre and uniform scale from the
     * change in scaleDelta. It then feeds the event back through onDrawTouch at the anchor, so the
     * translation and handles follow the new size. isLargeRotation marks the pinch path, which
     * uses half the scale gain.
     */
    public final void rotateAndScale(MotionEvent event, boolean isLargeRotation) {
        RectF cropRect = this.cropRect;
        float angle = CutoutMath.angle(
                cropRect.centerX(), cropRect.centerY(),
                startX, startY, touchX, touchY) % 360;
        float deltaAngle = angle - lastAngle;

        // Steps of 9 degrees or more are ignored, which drops jumps such as a wrap from 359 to 1
        // (-358). A zero step skips rebuilding the path.
        if (deltaAngle != 0 && Math.abs(deltaAngle) < 9) {
            rotation = (rotation + deltaAngle) % 360;
            // Snaps to upright when the total rotation is under 5 degrees and the swept angle is
            // under 10.
            if (Math.abs(rotation) < 5 && Math.abs(angle) < 10) {
                rotation = 0;
            }
            // The full rotation is applied again to the unrotated base around the bounds centre,
            // instead of adding a step to the already rotated path.
            shapePath.reset();
            shapePath.addPath(originalShapePath);
            shapeMatrix.reset();
            shapeMatrix.setRotate(rotation, shapeBounds.centerX(), shapeBounds.centerY());
            shapePath.transform(shapeMatrix);
        }
        lastAngle = angle;

        // On the first call after a release, lastScaleDelta is 0, so it is seeded to make the
        // first step zero.
        if (lastScaleDelta == 0) {
            lastScaleDelta = scaleDelta;
        }

        float scaleStep;
        if (!isLargeRotation) {
            // The step is the change in scaleDelta times ratio times gain. For example, 0.30 to
            // 0.35 with ratio 2 and gain 10 adds 1.0 to both scales.
            scaleStep = (scaleDelta - lastScaleDelta) * bitmapRatioX * 10.0f;
        } else {
            scaleStep = (scaleDelta - lastScaleDelta) * bitmapRatioX * 5.0f;
        }

        scaleX += scaleStep;
        scaleY += scaleStep;
        // Scale never drops below 1 bitmap unit per shape unit.
        if (scaleX < 1) {
            scaleX = 1.0f;
        }
        if (scaleY < 1) {
            scaleY = 1.0f;
        }
        lastScaleDelta = scaleDelta;
        // Subtracting the shape offset cancels what computeHandles adds back, so the box stays
        // about centred on the anchor set at the last release.
        onDrawTouch(event, anchorX - shapeOffsetX, anchorY - shapeOffsetY);
    }

    /**
     * Records the current shape as an entry carrying its translation, scale and rotation, then
     * resets the shape and notifies the listener. An empty shape records nothing.
     */
    public final void commitShape() {
        if (!shapePath.isEmpty()) {
            // The crop box is in view pixels, the same space as the stroke bounds.
            setBoundsLimit(cropRect);
            CutoutData data = new CutoutData();
            data.mode = 2;
            data.strokeWidth = 1.0f;
            // A copy is stored, so the resets below do not empty the recorded path.
            currentPath = new CutoutPath();
            currentPath.addPath(shapePath);

            data.translateX = shapeTranslateX;
            data.translateY = shapeTranslateY;
            data.scaleX = scaleX;
            data.scaleY = scaleY;
            float rot = rotation;
            data.path = currentPath;
            data.left = boundLeft;
            data.right = boundRight;
            data.top = boundTop;
            data.bottom = boundBottom;
            data.rotation = rot;

            operationList.add(data);
            undoList.add(data);
            eraseLinePath.reset();
            eraseFreePath.reset();
            originalShapePath.reset();
            shapePath.reset();

            // Keeps undoList identical to operationList, as in onDrawTouch.
            if (undoList.size() != operationList.size()) {
                undoList.clear();
                undoList.addAll(operationList);
            }
            undoIndex = undoList.size();
            if (listener != null) {
                listener.onStateChanged(getState());
                listener.onShapeCleared();
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // In preview mode, or with two fingers outside shape mode, the event is consumed and the
        // brush overlay is disabled.
        if (previewMode || (motionEvent.getPointerCount() == 2 && operateMode != 2)) {
            drawEnabled = false;
            return true;
        }
        if (drawMode) {
            drawEnabled = true;
            // Any change to the copy does not affect the caller's event; it is recycled once handled.
            MotionEvent copy = MotionEvent.obtain(motionEvent);
            // The action is masked so pointer events can be told apart; cancel is handled like up.
            int action = copy.getAction() & MotionEvent.ACTION_MASK;

            // Starts a gesture. All start points take the offset-shifted down point, and
            // onDrawTouch begins the path or shape hit test.
            if (action == MotionEvent.ACTION_DOWN) {
                finished = false;
                moved = false;
                currentPath = new CutoutPath();
                touchDownX = copy.getX();
                touchDownY = copy.getY() + offset;
                touchX = touchDownX;
                touchY = touchDownY;
                startX = touchDownX;
                scaleStartX = touchDownX;
                startY = touchDownY;
                scaleStartY = touchDownY;
                onDrawTouch(copy, touchDownX, touchDownY);

            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                moved = false;
                finished = true;
                horizontallyAligned = false;
                verticallyAligned = false;
                lastScaleDelta = 0;
                float eventX = copy.getX();
                float eventY = copy.getY() + offset;
                startX = eventX;
                startY = eventY;
                // The crop centre at release becomes the anchor that scaling and rotation keep the
                // box around on the next gesture.
                anchorX = cropRect.centerX();
                anchorY = cropRect.centerY();
                // For non-shape modes this records the stroke. For shape mode it only runs the
                // clear or commit checks, because finished is already true.
                onDrawTouch(copy, eventX, eventY);

                if (shapeMode == 3 || shapeMode == 2) {
                    showShape = true;
                }
                // After an edge drag, the stretched shape becomes the new base, so later rotations
                // start from it.
                if (pressedHandle) {
                    originalShapePath.reset();
                    originalShapePath.addPath(shapePath);
                }
                // Resets to move, so the next gesture starts from a fresh hit test.
                shapeMode = 0;

            } else if (action == MotionEvent.ACTION_MOVE) {
                touchX = copy.getX();
                touchY = copy.getY() + offset;
                float ey = touchY;
                float moveDeltaX = (int) (touchX - touchDownX);
                float moveDeltaY = (int) (ey - touchDownY);

                // Nothing happens until the finger leaves the touch slop square around the down
                // point.
                moved = Math.abs(moveDeltaX) > (float) touchSlop || Math.abs(moveDeltaY) > (float) touchSlop;
                if (moved) {
                    if (copy.getPointerCount() == 2 && shapeMode == 2) {
                        float newDistance = getPointerSpacing(copy);
                        // Pinch: scaleDelta grows by 8 × spacing change / width / 2. For example,
                        // a 54 px spread on a 1080-wide view adds 0.2.
                        scaleDelta += 8.0f * (newDistance - startDistance) / (float) this.viewWidth / 2f;
                        rotateAndScale(copy, true);
                        startDistance = newDistance;
                    } else if (shapeMode == 3) {
                        // The rotate handle's scale comes from CutoutMath.scaleFactor over the
                        // crop centre, the gesture start and the current point.
                        scaleDelta = CutoutMath.scaleFactor(cropRect.centerX(), cropRect.centerY(), startX, startY, touchX, touchY);
                        rotateAndScale(copy, false);
                    } else {
                        float effectiveScale;
                        RectF bounds = this.shapeBounds;
                        Matrix m = shapeMatrix;

                        if (shapeMode != 5 && shapeMode != 7) {
                            if (shapeMode != 6 && shapeMode != 8) {
                                onDrawTouch(copy, touchX, touchY);
                            } else {
                                float dragDelta = touchY - scaleStartY;
                                // Each move event stretches one axis by 2% or shrinks it by 2%
                                // around the bounds centre. Dragging outward from the chosen edge
                                // grows the shape; for example, top (6) grows on an upward move.
                                // The effect compounds, so ten outward moves give about 1.22.
                                effectiveScale = (shapeMode == 6 ? dragDelta < 0 : !(dragDelta < 0)) ? 1.02f : 0.98f;
                                m.reset();
                                m.setScale(1.0f, effectiveScale, bounds.centerX(), bounds.centerY());
                                shapePath.transform(m);
                                // The recomputed bounds feed computeHandles, so the box and
                                // handles track the stretch.
                                shapePath.computeBounds(bounds, true);
                                onDrawTouch(copy, anchorX - shapeOffsetX, anchorY - shapeOffsetY);
                                // The reference moves on every event, so the direction is judged
                                // per step rather than from the down point.
                                scaleStartY = touchY;
                            }
                        } else {
                            float dragDelta = touchX - scaleStartX;
                            effectiveScale = (shapeMode == 5 ? dragDelta < 0 : !(dragDelta < 0)) ? 1.02f : 0.98f;
                            m.reset();
                            m.setScale(effectiveScale, 1.0f, bounds.centerX(), bounds.centerY());
                            shapePath.transform(m);
                            shapePath.computeBounds(bounds, true);
                            onDrawTouch(copy, anchorX - shapeOffsetX, anchorY - shapeOffsetY);
                            scaleStartX = touchX;
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger turns the gesture into a pinch unless an edge handle is held,
                // and records the starting finger spacing.
                int mode = shapeMode;
                boolean inHandleMode = (mode == 6 || mode == 8 || mode == 5 || mode == 7);
                if (copy.getPointerCount() == 2 && !inHandleMode) {
                    shapeMode = 2;
                    startDistance = getPointerSpacing(copy);
                }
            }
            // Redraws every handled event, then returns the copy to the pool.
            invalidate();
            copy.recycle();
            return true;
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    /**
     * Draws the magnifier. It composites the scaled source, the translucent cutout mask and the
     * brush circle into a fresh copy, then uses that copy as a repeating shader in a square tile.
     * The shader is shifted so the touch point lands in the tile centre, or the view edge lines up
     * with the tile edge near the borders.
     */
    public final void drawTilePreview(Canvas canvas) {
        // bitmapMatrix is scaled only when the cache is first built, so it keeps one fixed
        // source-to-view mapping.
        if (cachedBitmap == null && sourceBitmap != null) {
            bitmapMatrix.postScale(
                    (this.viewWidth * 1.0f) / sourceBitmap.getWidth(),
                    (this.viewHeight * 1.0f) / sourceBitmap.getHeight());
            cachedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), bitmapMatrix, false);
        }

        // A mutable copy, so the cache stays clean between frames.
        Bitmap cachedCopy = cachedBitmap.copy(cachedBitmap.getConfig(), true);
        int bitmapWidth = cachedCopy.getWidth();
        int bitmapHeight = cachedCopy.getHeight();

        Canvas compositeCanvas = new Canvas(cachedCopy);
        compositeCanvas.drawBitmap(sourceBitmap, bitmapMatrix, null);
        // cutoutBitmap is the frame onDraw just built, shown at alpha 80 over the source.
        compositeCanvas.drawBitmap(cutoutBitmap, bitmapMatrix, maskPaint);
        compositeCanvas.drawCircle(touchX, touchY, brushRadius, circlePaint);

        shader = new BitmapShader(cachedCopy, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        cropDrawable.getPaint().setShader(shader);

        float handleHalf = handleSize;

        // Inner case: the shift puts the touch at (handleSize, handleSize), the tile centre. For
        // example, with handleSize 150 and touch (500, 600) the translate is (-350, -450). The
        // branches below pin whichever axis is near a border.
        if (touchX > handleHalf && touchX < bitmapWidth - handleSize
                && touchY > handleHalf && touchY < bitmapHeight - handleSize) {
            tileMatrix.setTranslate(handleHalf - touchX, handleHalf - touchY);
        } else if (touchX < handleHalf && touchY < handleHalf) {
            tileMatrix.setTranslate(0, 0);
        } else if (touchX < handleHalf && touchY > bitmapHeight - handleSize) {
            tileMatrix.setTranslate(0, tileSize - bitmapHeight);
        } else if (touchX > bitmapWidth - handleSize && touchY < handleHalf) {
            tileMatrix.setTranslate(tileSize - bitmapWidth, 0);
        } else if (touchX > bitmapWidth - handleSize && touchY > bitmapHeight - handleSize) {
            tileMatrix.setTranslate(tileSize - bitmapWidth, tileSize - bitmapHeight);
        } else if (touchX < handleHalf) {
            tileMatrix.setTranslate(0, handleHalf - touchY * 1.0f);
        } else if (touchY < handleHalf) {
            tileMatrix.setTranslate(handleHalf - touchX * 1.0f, 0);
        } else if (touchY > bitmapHeight - handleSize) {
            tileMatrix.setTranslate(handleHalf - touchX * 1.0f, tileSize - bitmapHeight);
        } else if (touchX > bitmapWidth - handleSize) {
            tileMatrix.setTranslate(tileSize - bitmapWidth, handleHalf - touchY * 1.0f);
        }

        // The tile moves right when the touch enters the top-left tile square and back left when
        // it enters the top-right one. Elsewhere it stays where it was.
        if (touchX < tileSize && touchY < tileSize) {
            tileMirrored = true;
        } else if (touchX > bitmapWidth - tileSize && touchY < tileSize) {
            tileMirrored = false;
        }

        if (tileMirrored) {
            cropDrawable.setBounds(bitmapWidth - tileSize, 0, bitmapWidth, tileSize);
        } else {
            cropDrawable.setBounds(0, 0, tileSize, tileSize);
        }

        // The shift is applied through the shader's local matrix, so the tile bounds only choose
        // where on screen the tile appears.
        cropDrawable.getPaint().getShader().setLocalMatrix(tileMatrix);
        cropDrawable.draw(canvas);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        if (tileMirrored) {
            canvas.drawRect(viewWidth - tileSize, 0, bitmapWidth, tileSize, strokePaint);
        } else {
            canvas.drawRect(0, 0, tileSize, tileSize, strokePaint);
        }
    }

    public final void drawTouchPoint(Canvas canvas) {
        if (showPoint) {
            if (offset != 0) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(touchX, touchY, circleRadius, circlePaint);
            }
            circlePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(touchX, touchY, brushRadius, circlePaint);
        }
    }

    /**
     * Each frame rebuilds cutoutBitmap from the source, replays every recorded entry, and adds the
     * in-progress stroke and live shape. It lays the result over the view at alpha 100, then draws
     * the controls and magnifier. Preview mode instead draws a repeating tile backdrop, the
     * preview bitmap and previewPath, and returns early.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            canvas.setDrawFilter(drawFilter);
            if (previewMode) {
                if (tileDrawable != null) {
                    // The backdrop is made a fifth wider than the view.
                    tileDrawable.setBounds(0, 0, viewWidth / 5 + viewWidth, viewHeight);
                    tileDrawable.draw(canvas);
                }
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    canvas.drawBitmap(previewBitmap, null, viewRect, previewPaint);
                    canvas.drawPath(previewPath, previewPathPaint);
                }
                return;
            }
            // On an out-of-memory error, the rest of the frame is skipped silently.
            try {
                cutoutBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                drawCanvas = new Canvas(cutoutBitmap);
                drawCanvas.setDrawFilter(drawFilter);

                for (CutoutData cutoutData : operationList) {
                    int operationType = cutoutData.mode;

                    // Replay: mode 3 clears pixels, modes 1 and 0 mark in red (stroked and
                    // filled), and mode 2 fills the shape under its recorded translate and scale.
                    if (operationType == 3) {
                        clearPaint.setStrokeWidth(cutoutData.strokeWidth);
                        drawCanvas.drawPath(cutoutData.path, clearPaint);
                    } else if (operationType == 1) {
                        eraserPaint.setColor(Color.RED);
                        eraserPaint.setAlpha(255);
                        eraserPaint.setStrokeWidth(cutoutData.strokeWidth);
                        drawCanvas.drawPath(cutoutData.path, eraserPaint);
                    } else if (operationType == 2) {
                        shapeFillPaint.setColor(Color.RED);
                        shapeFillPaint.setAlpha(255);
                        drawCanvas.save();
                        drawCanvas.translate(cutoutData.translateX, cutoutData.translateY);
                        drawCanvas.scale(cutoutData.scaleX, cutoutData.scaleY);
                        drawCanvas.drawPath(cutoutData.path, shapeFillPaint);
                        drawCanvas.restore();
                    } else if (operationType == 0) {
                        dashPaint.setColor(Color.RED);
                        dashPaint.setStyle(Paint.Style.FILL);
                        drawCanvas.drawPath(cutoutData.path, dashPaint);
                    }
                }

                // The in-progress stroke is shown in the selected colour at alpha 200, in the
                // current brush width.
                if (!finished) {
                    clearPaint.setStrokeWidth(paintWidth);
                    eraserPaint.setStrokeWidth(paintWidth);

                    if (operateMode == 3) {
                        drawCanvas.drawPath(eraseFreePath, clearPaint);
                    } else if (operateMode == 1) {
                        eraserPaint.setColor(paintColor);
                        eraserPaint.setAlpha(200);
                        drawCanvas.drawPath(eraseLinePath, eraserPaint);
                    } else if (operateMode == 0) {
                        dashPaint.setColor(paintColor);
                        dashPaint.setStyle(Paint.Style.STROKE);
                        drawCanvas.drawPath(freeformPath, dashPaint);
                    }
                }

                // The live shape is drawn with the current transform. The canvas is not restored
                // afterwards, but nothing is drawn on drawCanvas after it.
                if (operateMode == 2 && !shapePath.isEmpty()) {
                    shapeFillPaint.setColor(paintColor);
                    shapeFillPaint.setAlpha(200);
                    drawCanvas.translate(shapeTranslateX, shapeTranslateY);
                    drawCanvas.scale(scaleX, scaleY);
                    shapeDisplayPath.reset();
                    shapeDisplayPath.addPath(shapePath);
                    drawCanvas.drawPath(shapeDisplayPath, shapeFillPaint);
                }

                // The marked bitmap is composited at alpha 100 over what the superclass drew.
                int saveCount = canvas.saveLayerAlpha(0.0f, 0.0f, viewWidth, viewHeight, 100);
                canvas.drawBitmap(cutoutBitmap, null, viewRect, null);
                canvas.restoreToCount(saveCount);

                drawShapeControls(canvas);
                drawTouchPoint(canvas);
                // The brush circle and magnifier appear only mid-stroke, outside shape mode, and
                // while drawing is enabled.
                if (!finished && operateMode != 2 && drawEnabled) {
                    canvas.drawCircle(touchX, touchY, brushRadius, circlePaint);
                    drawTilePreview(canvas);
                }

            } catch (OutOfMemoryError ignored) {

            }
        }
    }

    /**
     * Stores the new size. If a bitmap is set, it also resets viewRect to the origin, converts the
     * brush, dash widths and dash spacing to bitmap units, centres the touch point, and inverts
     * the bounds box so the next touch sets it.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        this.viewWidth = w;
        this.viewHeight = h;
        if (this.sourceBitmap != null) {
            this.viewRect = new RectF(0.0f, 0.0f, this.viewWidth, this.viewHeight);
            this.viewMatrix.reset();
            float ratioX = ((1.0f * this.sourceBitmap.getWidth()) / this.viewWidth);
            float ratioY = ((1.0f * this.sourceBitmap.getHeight()) / this.viewHeight);
            this.viewMatrix.postScale(ratioX, ratioY);

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(ratioX, ratioY);
            RectF imageRect = new RectF();
            scaleMatrix.mapRect(imageRect, viewRect);
            scaleMatrix.postTranslate(-imageRect.left, -imageRect.top);

            // The widths are converted to bitmap space from their base sizes on each size change.
            paintWidth = (int) ((float) CutoutMath.dpToPx(context, paintSizeDp) * ratioX);
            strokeWidth = (int) ((float) getResources().getDimensionPixelSize(R.dimen.cutout_dash_width) * ratioX);
            // For example, a ratio of 2 gives 40-pixel dashes and gaps.
            int dashSpacing = (int) (20 * ratioX);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{dashSpacing, dashSpacing}, 0));
            dashPaint.setStrokeWidth(strokeWidth);
            this.touchX = (float) (this.viewWidth / 2);
            this.touchY = (float) (this.viewHeight / 2);
            this.boundLeft = this.viewWidth;
            this.boundTop = this.viewHeight;
            this.boundRight = 0.0f;
            this.boundBottom = 0.0f;
            invalidate();
        }
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        this.previewBitmap = bitmap;
        invalidate();
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    /**
     * Leaving shape mode records any pending shape first, so it is not lost.
     */
    public void setOperateMode(int mode) {
        if (this.operateMode == 2 && mode != 2) {
            commitShape();
        }
        this.operateMode = mode;
    }

    public void setCutoutPreview(boolean previewMode) {
        this.previewMode = previewMode;
        invalidate();
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * Sets the vertical offset added to touch points.
     *
     * @param offset offset
     */
    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    public float getOffset() {
        return offset;
    }

    public void setShowPoint(boolean show) {
        this.showPoint = show;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    /**
     * Converts dp to view pixels for the brush circle, then to bitmap units for the stroke paints
     * when the size is known. For example, 10 dp at density 3 is 30 px, which becomes 60 with
     * ratio 2.
     */
    public void setPaintSize(int size) {
        this.paintSizeDp = size;
        this.paintWidth = CutoutMath.dpToPx(context, size);
        this.brushRadius = (int) ((float) this.paintWidth * 0.5f);
        if (this.sourceBitmap != null && this.viewWidth != 0) {
            float ratio = (1.0f * this.sourceBitmap.getWidth()) / this.viewWidth;
            this.paintWidth = (int) ((float) this.paintWidth * ratio);
        }
        this.clearPaint.setStrokeWidth(this.paintWidth);
        this.eraserPaint.setStrokeWidth(this.paintWidth);
        this.strokePaint.setStrokeWidth(this.paintWidth);
    }

    /**
     * Restores saved state by appending the saved entries to both lists, without clearing them
     * first, and copying the bounds, offset and operate mode.
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        if (cutoutParameter != null) {
            if (cutoutParameter.undoList != null && cutoutParameter.undoList.size() > 0) {
                this.undoList.addAll(cutoutParameter.undoList);
            }
            if (cutoutParameter.operationList != null && cutoutParameter.operationList.size() > 0) {
                this.operationList.addAll(cutoutParameter.operationList);
            }
            this.boundBottom = cutoutParameter.boundBottom;
            this.boundTop = cutoutParameter.boundTop;
            this.boundRight = cutoutParameter.boundRight;
            this.boundLeft = cutoutParameter.boundLeft;
            this.offset = cutoutParameter.offset;
            this.operateMode = cutoutParameter.operateMode;
            invalidate();
        }
    }

    public void setSave(boolean save) {
    }

    /**
     * The layout request leads to onSizeChanged only if the view size actually changes; that is
     * where the ratios and viewRect are set.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.requestLayout();
    }

    public void setCutoutViewListener(CutoutListener l) {
        this.listener = l;
    }

    public String getSaveName() {
        return saveName;
    }

    public int getSaveType() {
        return saveType;
    }

    /**
     * Filled only by onDraw while a shape is shown in shape mode.
     */
    public Path getShapePath() {
        return shapeDisplayPath;
    }

    /**
     * This renders the final cutout. Every operation is drawn with clearPaint, so marked areas
     * become transparent. Freeform regions and shapes are filled, strokes are stroked, and mode 3
     * entries are skipped. If an out-of-memory error occurs, null is returned.
     */
    public Bitmap getDrawBitmap() {
        try {
            cutoutBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            Canvas canvas = new Canvas(cutoutBitmap);
            this.drawCanvas = canvas;
            canvas.setDrawFilter(this.drawFilter);
            for (CutoutData data : this.operationList) {
                int operationType = data.mode;
                // Freeform and shape entries are filled with the clearing paint, stroke entries
                // are stroked with it, and mode 3 entries draw nothing.
                if (operationType != 1) {
                    if (operationType != 2) {
                        if (operationType == 0) {
                            this.clearPaint.setStrokeWidth(data.strokeWidth);
                            this.clearPaint.setStyle(Paint.Style.FILL);
                            this.drawCanvas.drawPath(data.path, this.clearPaint);
                        }
                    } else {
                        this.clearPaint.setStrokeWidth(data.strokeWidth);
                        this.clearPaint.setStyle(Paint.Style.FILL);
                        this.drawCanvas.save();
                        this.drawCanvas.translate(data.translateX, data.translateY);
                        this.drawCanvas.scale(data.scaleX, data.scaleY);
                        this.drawCanvas.drawPath(data.path, this.clearPaint);
                        this.drawCanvas.restore();
                    }
                } else {
                    this.clearPaint.setStyle(Paint.Style.STROKE);
                    this.clearPaint.setStrokeWidth(data.strokeWidth);
                    this.drawCanvas.drawPath(data.path, this.clearPaint);
                }
            }
            // Restores the stroke style that onDraw's mode 3 replay relies on.
            this.clearPaint.setStyle(Paint.Style.STROKE);
        } catch (OutOfMemoryError e) {
            Log.e("CutoutView", " e =" + e.getMessage());
            return null;
        }
        return this.cutoutBitmap;
    }

    /**
     * Builds the same red marking composite as onDraw, but without the live stroke or shape. On an
     * out-of-memory error, it returns whatever cutoutBitmap holds at that point.
     */
    public Bitmap getEraserBitmap() {
        try {
            cutoutBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            Canvas canvas = new Canvas(cutoutBitmap);
            this.drawCanvas = canvas;
            canvas.setDrawFilter(this.drawFilter);
            for (CutoutData data : this.operationList) {
                int operationType = data.mode;
                if (operationType == 1) {
                    this.eraserPaint.setColor(Color.RED);
                    this.eraserPaint.setStrokeWidth(data.strokeWidth);
                    this.drawCanvas.drawPath(data.path, this.eraserPaint);
                } else if (operationType == 2) {
                    this.shapeFillPaint.setColor(Color.RED);
                    this.drawCanvas.save();
                    this.drawCanvas.translate(data.translateX, data.translateY);
                    this.drawCanvas.scale(data.scaleX, data.scaleY);
                    this.drawCanvas.drawPath(data.path, this.shapeFillPaint);
                    this.drawCanvas.restore();
                } else if (operationType == 0) {
                    this.drawCanvas.drawPath(data.path, this.dashPaint);
                } else {
                    this.clearPaint.setStrokeWidth(data.strokeWidth);
                    this.drawCanvas.drawPath(data.path, this.clearPaint);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("CutoutView", " e=" + e.getMessage());
        }
        return this.cutoutBitmap;
    }

    public float getBitmapRadio() {
        return this.bitmapRadio;
    }

    public void setBitmapRadio(float bitmapRadio) {
        this.bitmapRadio = bitmapRadio;
    }

    /**
     * The bounds box padded by 10 dp on each side, with each edge truncated to an integer.
     */
    public RectF getCropRectFScale() {
        RectF rect = new RectF();
        int padding = CutoutMath.dpToPx(context, 10.0f);
        rect.set((int) (this.boundLeft - padding), (int) (this.boundTop - padding), (int) (this.boundRight + padding),
                (int) this.boundBottom + padding);
        return rect;
    }

    public int getOperateMode() {
        return operateMode;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public void setShapeMode(int mode) {
        this.shapeMode = mode;
    }

    /**
     * Installs a new shape at its base orientation. It needs a bitmap and a measured, non-zero
     * view size, because it divides by them. It starts at 9 bitmap units per shape unit, is
     * centred on the bitmap, and has its crop box at the view centre.
     */
    public void setShapePath(Path path) {
        showShape = true;
        scaleDelta = 0;
        rotation = 0;
        lastAngle = 0;
        shapeMode = 0;
        originalShapePath.reset();
        originalShapePath.addPath(path);
        originalShapePath.computeBounds(shapeBounds, true);
        shapePath.reset();
        shapePath.addPath(originalShapePath);

        bitmapRatioX = (1.0f * sourceBitmap.getWidth()) / this.viewWidth;
        bitmapRatioY = (1.0f * sourceBitmap.getHeight()) / this.viewHeight;
        // For example, ratio 2 gives a starting scale of 18.
        scaleX = 9 * bitmapRatioX;
        scaleY = 9 * bitmapRatioY;

        shapeTranslateX = CutoutMath.centerTranslate(
                shapeBounds.width() + shapeBounds.left, scaleX, 2.0f, sourceBitmap.getWidth() / 2);
        shapeTranslateY = CutoutMath.centerTranslate(
                shapeBounds.height() + shapeBounds.top, scaleY, 2.0f, sourceBitmap.getHeight() / 2);

        float centerX = startX = this.viewWidth / 2;
        float centerY = startY = this.viewHeight / 2;
        anchorX = centerX;
        anchorY = centerY;
        // The view centre is also stored as the anchor and gesture start, so the first rotate or
        // scale keeps the box there.
        computeHandles((int) centerX, (int) centerY);
        invalidate();
    }
}
