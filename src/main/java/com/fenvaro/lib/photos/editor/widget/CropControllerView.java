/*
 * Draws an adjustable crop frame over an image and turns touch gestures into changes of that
 * frame. The frame, its bounds, the handles, the active handle code and the touch bookkeeping all
 * live in one CropState, which setCropRatio, onDraw and onTouchEvent read and write in turn.
 * Drawing and touch share one translation: onLayout recomputes drawMatrix and inverseMatrix,
 * onDraw maps frame coordinates into the view with the first, and onTouchEvent maps touch points
 * back with the second. Nothing is drawn and no touch is taken until enableCrop sets cropEnabled.
 * A fixed ratio keeps the frame's proportions during drags, while the free ratio lets each edge
 * move on its own and allows pinch resizing.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import animation.CropAnimationHolder;
import animation.CropAnimator;
import com.fenvaro.lib.photos.editor.R;
import crop.CornerHandle;
import crop.CropRatio;
import crop.CropState;
import crop.EdgeHandle;
import params.CropParameter;
import params.MirrorMode;
import listener.CropParamsListener;
import listener.CropStateListener;
import editor.CropEditor;
import android.util.SparseArray;
import callback.CropViewCallback;

/**
 * Implements CropViewCallback and CropStateListener, and its setCropState override does nothing.
 * The crop frame is kept in image coordinates, and the view converts to and from screen
 * coordinates only through drawMatrix and inverseMatrix.
 */
public class CropControllerView extends View implements CropViewCallback, CropStateListener {

    /**
     * Last parameter accepted by setCropParameter. It is null until then, and in that case
     * getMirror and getStrength fall back to NONE and 0.
     */
    public CropParameter cropParameter;
    /**
     * Gate for onDraw and onTouchEvent. While it is false, nothing is drawn and touches return
     * false, so other views can take them. Only enableCrop sets it.
     */
    public boolean cropEnabled = false;
    /**
     * Size of this view with its top-left corner at the origin, set in onLayout. It starts as a
     * copy of CropState.DEFAULT_RECT.
     */
    public final RectF viewRect;
    /**
     * Rectangle in image coordinates that is passed to the CropState constructor. Its center and
     * viewRect's center decide the translation in updateMatrices.
     */
    public final RectF imageRect;
    /**
     * Image size held until enableCrop or setSaveImageSize copies it into cropState.imageSize.
     */
    public int saveImageSize;
    /**
     * Ratio last chosen through setCropRatio. enableCrop uses it to decide whether cropState
     * counts as initialized.
     */
    public CropRatio cropRatio;
    /**
     * Translation from image coordinates to view coordinates, applied to the canvas in onDraw.
     */
    public final Matrix drawMatrix;
    /**
     * Exact opposite of drawMatrix. It is applied to every touch event so that hit tests compare
     * against the frame in image coordinates.
     */
    public final Matrix inverseMatrix;
    /**
     * Shared crop model holding the frame, bounds, handles, paints and touch bookkeeping. Being
     * final, it is created once in the constructor and never reassigned.
     */
    public final CropState cropState;
    /**
     * Adds anti-aliasing to everything drawn on the canvas in onDraw.
     */
    public final PaintFlagsDrawFilter drawFilter;
    /**
     * Rectangle stored by setLastCropRect and returned by getLastCropRect; nothing else here reads
     * it.
     */
    public RectF lastCropRect;
    /**
     * Editor callback. setCropParameter and enableCrop cast it to CropEditor, so any other
     * implementation throws ClassCastException there.
     */
    public CropParamsListener cropParamsListener;


    public CropControllerView(Context context) {
        this(context, null);
    }

    public CropControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Full constructor. The field initializers run in this order so that imageRect exists before
     * it is handed to CropState. The frame starts in free ratio, and both matrices stay at
     * identity until the first layout.
     */
    public CropControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewRect = new RectF(CropState.DEFAULT_RECT);
        imageRect = new RectF(CropState.DEFAULT_RECT);
        cropRatio = CropRatio.Free;
        drawMatrix = new Matrix();
        inverseMatrix = new Matrix();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
        lastCropRect = new RectF(CropState.DEFAULT_RECT);
        cropState = new CropState(getContext(), imageRect);
        setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds both matrices as pure translations that put imageRect's center on viewRect's
     * center. For a 1080x1920 view (center 540,960) and an image rectangle centered at 400,300, dx
     * is 140 and dy is 660, and the inverse moves by -140,-660. The reset comes first because
     * postTranslate would otherwise add onto the shift from the previous layout.
     */
    public final void updateMatrices() {
        drawMatrix.reset();
        inverseMatrix.reset();
        final float dx = viewRect.centerX() - imageRect.centerX();
        final float dy = viewRect.centerY() - imageRect.centerY();
        drawMatrix.postTranslate(dx, dy);
        inverseMatrix.postTranslate(-dx, -dy);
    }

    /**
     * Forwards the parameter to the editor first and stores it only when a listener is set. With
     * no listener the call is ignored, and getCropParameter keeps returning the previous value.
     */
    public final void setCropParameter(CropParameter cropParameter) {
        if (cropParamsListener != null) {
            ((CropEditor) cropParamsListener).applyCropParameter(cropParameter);
            this.cropParameter = cropParameter;
        }
    }

    /**
     * Replaces the frame with the largest rectangle of the chosen ratio that fits
     * cropState.bounds, centered in them. It also records the aspect ratio that later fixed-ratio
     * drags keep. The handles are moved to the new frame and the view redraws. Any enum value
     * without a case below throws IllegalArgumentException.
     */
    public final void setCropRatio(CropRatio ratio) {
        if (cropState != null) {
            cropRatio = ratio;
            cropState.ratio = ratio;
            RectF rect = new RectF();
            RectF bounds = cropState.bounds;
            float width = bounds.width();
            float height = bounds.height();
            float min = Math.min(width, height);
            Math.min(width, height);
            // fit the largest rectangle of the chosen ratio into the bounds
            switch (ratio) {
                // Free keeps the bounds as they are, with their own position, and leaves
                // aspectRatio untouched. The centering offset below is then zero.
                case Free:
                    rect.set(bounds);
                    break;
                // Origin uses the full bounds and takes their own width-to-height ratio, for
                // example 800/600 = 1.333.
                case Origin:
                    cropState.aspectRatio = width / height;
                    rect.set(0.0F, 0.0F, width, height);
                    break;
                // Square frame on the shorter side: 800x600 bounds give a 600x600 frame.
                case Ratio11:
                    cropState.aspectRatio = 1.0F;
                    rect.set(0.0F, 0.0F, min, min);
                    break;
                // Taller than wide, with width = height / 2. Bounds of 800x600 give a cropWidth of
                // 300, which fits, so the frame is 300x600 with aspectRatio 0.5. The full-width
                // fallback applies only when the height is more than twice the width.
                case Ratio12: {
                    float cropWidth = height / 2.0F;
                    float cropHeight = 2.0F * width;
                    if (cropWidth <= width) {
                        rect.set(0.0F, 0.0F, cropWidth, height);
                        cropState.aspectRatio = cropWidth / height;
                        break;
                    }
                    if (cropHeight <= height) {
                        rect.set(0.0F, 0.0F, width, cropHeight);
                        cropState.aspectRatio = width / cropHeight;
                    }
                    break;
                }
                // Width = 2 * height. Bounds of 800x600 give a cropHeight of 400, which fits, so
                // the frame is 800x400 and aspectRatio is 2. Otherwise the height is used in full
                // and the width is doubled from it.
                case Ratio21: {
                    float cropHeight = width / 2.0F;
                    if (cropHeight <= height) {
                        rect.set(0.0F, 0.0F, width, cropHeight);
                        cropState.aspectRatio = width / cropHeight;
                        break;
                    }
                    float cropWidth = 2.0F * height;
                    rect.set(0.0F, 0.0F, cropWidth, height);
                    cropState.aspectRatio = cropWidth / height;
                    break;
                }
                // The portrait ratios (2:3, 3:4, 9:16) try the full height first, then the full
                // width.
                case Ratio23: {
                    float cropWidth = height / 3.0F * 2.0F;
                    float cropHeight = width / 2.0F * 3.0F;
                    if (cropWidth <= width) {
                        rect.set(0.0F, 0.0F, cropWidth, height);
                        cropState.aspectRatio = cropWidth / height;
                        break;
                    }
                    if (cropHeight <= height) {
                        rect.set(0.0F, 0.0F, width, cropHeight);
                        cropState.aspectRatio = width / cropHeight;
                    }
                    break;
                }
                // The landscape ratios (3:2, 4:3, 16:9) try the full width first, then the full
                // height.
                case Ratio32: {
                    float cropHeight = width / 3.0F * 2.0F;
                    float cropWidth = height / 2.0F * 3.0F;
                    if (cropHeight <= height) {
                        rect.set(0.0F, 0.0F, width, cropHeight);
                        cropState.aspectRatio = width / cropHeight;
                        break;
                    }
                    if (cropWidth <= width) {
                        rect.set(0.0F, 0.0F, cropWidth, height);
                        cropState.aspectRatio = cropWidth / height;
                    }
                    break;
                }
                case Ratio34: {
                    float cropWidth = height / 4.0F * 3.0F;
                    float cropHeight = width / 3.0F * 4.0F;
                    if (cropWidth <= width) {
                        rect.set(0.0F, 0.0F, cropWidth, height);
                        cropState.aspectRatio = cropWidth / height;
                        break;
                    }
                    if (cropHeight <= height) {
                        rect.set(0.0F, 0.0F, width, cropHeight);
                        cropState.aspectRatio = width / cropHeight;
                    }
                    break;
                }
                case Ratio43: {
                    float cropHeight = width / 4.0F * 3.0F;
                    float cropWidth = height / 3.0F * 4.0F;
                    if (cropHeight <= height) {
                        rect.set(0.0F, 0.0F, width, cropHeight);
                        cropState.aspectRatio = width / cropHeight;
                        break;
                    }
                    if (cropWidth <= width) {
                        rect.set(0.0F, 0.0F, cropWidth, height);
                        cropState.aspectRatio = cropWidth / height;
                    }
                    break;
                }
                case Ratio916: {
                    float cropWidth = height / 16.0F * 9.0F;
                    float cropHeight = width / 9.0F * 16.0F;
                    if (cropWidth <= width) {
                        rect.set(0.0F, 0.0F, cropWidth, height);
                        cropState.aspectRatio = cropWidth / height;
                        break;
                    }
                    if (cropHeight <= height) {
                        rect.set(0.0F, 0.0F, width, cropHeight);
                        cropState.aspectRatio = width / cropHeight;
                    }
                    break;
                }
                // Bounds of 800x600 give a cropHeight of 800 / 16 * 9 = 450, which fits, so the
                // frame is 800x450 and aspectRatio is about 1.778.
                case Ratio169: {
                    float cropHeight = width / 16.0F * 9.0F;
                    float cropWidth = height / 9.0F * 16.0F;
                    if (cropHeight <= height) {
                        rect.set(0.0F, 0.0F, width, cropHeight);
                        cropState.aspectRatio = width / cropHeight;
                        break;
                    }
                    if (cropWidth <= width) {
                        rect.set(0.0F, 0.0F, cropWidth, height);
                        cropState.aspectRatio = cropWidth / height;
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("Crop ratio is not supported!");
            }
            // Centers the frame in the bounds. With bounds 0,0,800,600 and the 800x450 frame at
            // the origin, the offset is 0,75, giving 0,75,800,525.
            rect.offset(bounds.centerX() - rect.centerX(), bounds.centerY() - rect.centerY());
            // For fixed ratios, lowers minSize to the frame's shorter side, so the minimum-size
            // clamps during drags cannot demand more than the fitted frame. It is never raised
            // back here.
            if (ratio != CropRatio.Free) {
                float minSide = Math.min(rect.width(), rect.height());
                if (minSide < cropState.minSize) {
                    cropState.minSize = minSide;
                }
            }
            RectF cropRect = cropState.cropRect;
            // When the state is flagged initialized while the frame is still empty, the flag is
            // cleared and the frame keeps its current size for this call; otherwise the fitted
            // rectangle replaces it. enableCrop sets the flag for any ratio other than Free.
            if (cropState.initialized && cropRect.width() == 0.0F) {
                cropState.initialized = false;
            } else {
                cropRect.set(rect);
            }
            // Handles follow the fitted rectangle even in the branch that leaves the frame
            // unchanged.
            CornerHandle.updatePositions(cropState.cornerHandles, rect);
            EdgeHandle.updatePositions(cropState.edgeHandles, rect);
            cropState.refresh();
            // onTouchEvent reads lastRatio, not ratio, to choose between free and fixed-ratio
            // dragging and to decide whether pinching is allowed.
            cropState.lastRatio = ratio;
            Log.e("CropControllerView", "showCrop onCropRatioChanged=" + ratio);
            invalidate();
        }
    }

    /**
     * Turns the crop UI on. It pushes the saved image size into cropState, marks the state
     * initialized only for non-free ratios, and sets cropEnabled so onDraw and onTouchEvent start
     * working. The editor is told the crop is not applied yet, and its previous rectangle gets the
     * values of its current one. When an animator exists, it is started with those two rectangles.
     */
    public final void enableCrop() {
        if (cropState != null) {
            cropState.imageSize = saveImageSize;
            cropState.initialized = cropRatio != CropRatio.Free;
        }
        cropEnabled = true;
        if (cropParamsListener != null) {
            CropEditor editor = (CropEditor) cropParamsListener;
            editor.cropApplied = false;
            CropAnimationHolder animationHolder = editor.cropAnimationHolder;
            if (animationHolder != null) {
                CropAnimator animator = animationHolder.animator;
                if (animator != null) {
                    RectF previousCropRect = editor.previousCropRect;
                    RectF currentCropRect = editor.cropRect;
                    previousCropRect.set(currentCropRect);
                    animator.animate(currentCropRect, previousCropRect, false);
                }
            }
        }
        setVisibility(View.VISIBLE);
    }

    public CropParameter getCropParameter() {
        return cropParameter;
    }

    public CropRatio getCropRatio() {
        return cropRatio;
    }

    /**
     * Returns the state's own rectangle rather than a copy, so changes made by the caller move the
     * frame directly.
     */
    public RectF getCropRectF() {
        if (cropState != null) {
            return cropState.cropRect;
        }
        return null;
    }

    public RectF getLastCropRect() {
        return lastCropRect;
    }

    /**
     * Falls back to MirrorMode.NONE here, and to a strength of 0 below, when no parameter has been
     * set.
     */
    public MirrorMode getMirror() {
        return cropParameter != null ? cropParameter.mirror : MirrorMode.NONE;
    }

    public float getStrength() {
        return cropParameter != null ? cropParameter.strength : 0;
    }

    /**
     * Draws, in frame coordinates, the white frame, a rule-of-thirds grid, a translucent black
     * cover outside the frame, the handles with the active one highlighted, and the state's text
     * centered in the frame. It does nothing until enableCrop has run.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (!cropEnabled || cropState == null) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        // Saved so that the canvas is restored to this depth at the end.
        final int saveCount = canvas.getSaveCount();
        // From here on everything is drawn in image coordinates, and drawMatrix shifts it onto the
        // view.
        canvas.setMatrix(drawMatrix);
        final RectF cropRect = cropState.cropRect;
        final RectF bounds = cropState.bounds;
        final RectF rectF = cropState.viewBounds;
        // A frame bigger than the view in both directions is reset to the bounds before drawing.
        // This changes cropState itself, not just what is drawn.
        if (cropRect != null && rectF != null &&
                cropRect.width() > rectF.width() &&
                cropRect.height() > rectF.height()) {
            cropRect.set(bounds);
        }
        // Also a lasting change: a negative left edge is moved to 0.
        if (cropRect.left < 0) {
            cropRect.left = 0;
        }
        cropState.paint.setAntiAlias(true);
        cropState.paint.setStyle(Paint.Style.STROKE);
        cropState.paint.setColor(Color.WHITE);
        // The frame stroke width comes from the cropbase_stroke_line_width dimension, and the grid
        // below uses the same width.
        cropState.paint.setStrokeWidth(cropState.resources.getDimensionPixelOffset(R.dimen.cropbase_stroke_line_width));

        //draw the frame rectangle
        canvas.drawRect(cropRect, cropState.paint);

        // draw the grid
        float stroke = cropState.resources.getDimensionPixelOffset(R.dimen.cropbase_stroke_line_width);
        // The reset drops the frame settings before the grid style is set. The grid color has an
        // alpha of 75 out of 255.
        cropState.paint.reset();
        cropState.paint.setStyle(Paint.Style.STROKE);
        cropState.paint.setColor(Color.argb(75, 255, 255, 255));
        cropState.paint.setStrokeWidth(stroke);
        // One third of the frame in each direction. For a frame starting at left 100 with width
        // 300, x0 is 100 and the two vertical lines sit at 200 and 300. The horizontal lines
        // follow the same rule on the height.
        float x0 = cropRect.width() / 3;
        float y0 = cropRect.height() / 3;
        float onex = cropRect.left + x0;
        float oney = cropRect.top + y0;
        for (int i = 0; i < 2; i++) {
            canvas.drawLine(onex, cropRect.top,
                    onex, cropRect.bottom, cropState.paint);
            onex += x0;
        }
        for (int i = 0; i < 2; i++) {
            canvas.drawLine(cropRect.left, oney,
                    cropRect.right, oney, cropState.paint);
            oney += y0;
        }
        if (rectF == null) {
            rectF.set(bounds);
        }
        // drawCover, set by setDrawCoverJust, picks between two cover layouts. Both paint four
        // black bands with alpha 100, above, right of, below and left of the frame, so the frame
        // itself stays clear.
        if (cropState.drawCover) {

            if (rectF != null) {
                cropState.paint.reset();
                cropState.paint.setStyle(Paint.Style.FILL);
                cropState.paint.setColor(Color.BLACK);
                cropState.paint.setAlpha(100);
                cropState.paint.setStrokeWidth(1);
                // The bands start at minus the view center on each axis, so they also reach the
                // part of the view left of and above the translated origin. They extend to the
                // view width and height.
                RectF top1 = new RectF(-rectF.centerX(),
                        -rectF.centerY(), rectF.width(),
                        cropRect.top);
                RectF right1 = new RectF(cropRect.right, cropRect.top,
                        rectF.width(), cropRect.bottom);
                RectF bottom1 = new RectF(-rectF.centerX(), cropRect.bottom,
                        rectF.width(), rectF.height() + rectF.centerY());

                RectF left1 = new RectF(-rectF.centerX(), cropRect.top,
                        cropRect.left, cropRect.bottom);

                canvas.drawRect(top1, cropState.paint);
                canvas.drawRect(right1, cropState.paint);
                canvas.drawRect(bottom1, cropState.paint);
                canvas.drawRect(left1, cropState.paint);
            }

        } else {
            if (rectF != null) {
                cropState.paint.reset();
                cropState.paint.setStyle(Paint.Style.FILL);
                cropState.paint.setColor(Color.BLACK);
                cropState.paint.setAlpha(100);
                cropState.paint.setStrokeWidth(1);
                // Same four bands as above, but the right edges of the top, right and bottom bands
                // extend 150 pixels past the view width.
                RectF top1 = new RectF(-rectF.centerX(),                       -rectF.centerY(),                       rectF.width() + 150,              cropRect.top);
                RectF right1 = new RectF(cropRect.right,                       cropRect.top,                           rectF.width() + 150,              cropRect.bottom);
                RectF bottom1 = new RectF(-rectF.centerX(),                    cropRect.bottom,                        rectF.width() + 150,              rectF.height() + rectF.centerY());
                RectF left1 = new RectF(-rectF.centerX(),                      cropRect.top,                           cropRect.left,                    cropRect.bottom);

                canvas.drawRect(top1, cropState.paint);
                canvas.drawRect(right1, cropState.paint);
                canvas.drawRect(bottom1, cropState.paint);
                canvas.drawRect(left1, cropState.paint);
            }
        }


        // Corner handles are drawn only for the free ratio. Active codes 1, 2, 4 and 8 highlight
        // indexes 0 to 3 in blue, and every other handle is white.
        if (cropState.cornerHandles != null && cropState.ratio == CropRatio.Free) {
            cropState.paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < cropState.cornerHandles.size(); i++) {
                // Iterates by position and looks each handle up by its key, skipping empty
                // entries.
                final CornerHandle handle = (CornerHandle) cropState.cornerHandles.get(
                        cropState.cornerHandles.keyAt(i));
                if (handle == null) {
                    continue;
                }
                RectF bounds1 = handle.bounds;
                int index = handle.index;
                int ch = cropState.activeHandle;
                if ((1 == ch && index == 0) ||
                        (2 == ch && index == 1) ||
                        (4 == ch && index == 2) ||
                        (8 == ch && index == 3)) {
                    cropState.paint.setColor(0xFF00A3FF);
                } else {
                    cropState.paint.setColor(Color.WHITE);
                }
                canvas.drawRoundRect(bounds1, 6, 6, cropState.paint);
            }
        }
        // Edge handles are drawn as circles for every ratio. Codes 16, 32, 64 and 128 highlight
        // indexes 0, 1, 2 and 3.
        if (cropState.edgeHandles != null) {
            for (int i = 0; i < cropState.edgeHandles.size(); i++) {
                final EdgeHandle handle = (EdgeHandle) cropState.edgeHandles.get(
                        cropState.edgeHandles.keyAt(i));
                if (handle == null) {
                    continue;
                }
                int nh = handle.index;
                int ch = cropState.activeHandle;
                if ((16 == ch && nh == 0)
                        || (64 == ch && nh == 2)
                        || (32 == ch && nh == 1)
                        || (128 == ch && nh == 3)) {
                    cropState.paint.setColor(0xFF00A3FF);
                } else {
                    cropState.paint.setColor(Color.WHITE);
                }
                canvas.drawCircle(handle.centerX, handle.centerY, handle.radius, cropState.paint);
            }
        }

        Paint textPaint = cropState.textPaint;
        String text = cropState.text;
        // Text is drawn only when it is non-empty and the frame is wider than 1 pixel. Its
        // measured width centers it horizontally, and the baseline sits on the frame's vertical
        // center.
        if (!TextUtils.isEmpty(text) && cropRect.width() > 1) {
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            canvas.drawText(text, cropRect.centerX() - rect.width() / 2, cropRect.centerY(), textPaint);
        }
        // Clears the matrix before restoring the canvas to the saved depth.
        canvas.setMatrix(null);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Stores the new view size and copies it into the state's view bounds. It then recomputes the
     * matrices so that drawing and touch use the new center. This runs on every layout pass,
     * whether or not anything changed.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewRect.set(0, 0, r - l, b - t);
        if (cropState != null && cropState.viewBounds != null) {
            cropState.viewBounds.set(viewRect);
        }
        updateMatrices();
    }

    /**
     * Turns a gesture into frame changes. ACTION_DOWN picks the active handle as a bit code: 1, 2,
     * 4 and 8 for the left, top, right and bottom sides, 16 to 128 for edge handle indexes 0 to 3,
     * and 256 for a touch inside the frame. ACTION_MOVE then applies a pinch, a fixed-ratio drag
     * or a free drag to cropState.cropRect and moves the handles with it. Once enabled, every call
     * returns true so the rest of the gesture keeps coming here.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!cropEnabled || cropState == null) {
            return false;
        }
        // Changes the event's own coordinates into image coordinates, to match the frame, the
        // bounds and the handle hit rectangles.
        event.transform(inverseMatrix);
        boolean forceUpdate = false;
        int activeHandle = 0;
        int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();
        final RectF cropRect = cropState.cropRect;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // touchState 1 means one finger. ACTION_POINTER_DOWN sets it to 2, and
                // ACTION_POINTER_UP sets it back to 1.
                cropState.touchState = 1;

                // remember where the gesture started
                cropState.downX = event.getX();
                // The start point is used only to decide whether a move is past the touch slop;
                // the drag itself uses lastX and lastY.
                cropState.downY = event.getY();

                int edge = 0;
                EdgeHandle hitEdge = null;
                SparseArray edgeHandles = cropState.edgeHandles;
                final float minSize = cropState.minSize;
                if (edgeHandles != null) {
                    // The first edge handle whose hit rectangle contains the point wins. The
                    // variable is nulled after each miss, so it is non-null after the loop only on
                    // a hit.
                    for (int i = 0; i < edgeHandles.size(); i++) {
                        hitEdge = (EdgeHandle) edgeHandles.get(edgeHandles.keyAt(i));
                        if (hitEdge != null && hitEdge.hitRect.contains(eventX, eventY)) {
                            break;
                        }
                        hitEdge = null;
                    }
                    // Maps handle indexes 0, 1, 2 and 3 to codes 16, 32, 64 and 128. Any other
                    // index leaves the code at 0.
                    if (hitEdge != null) {
                        switch (hitEdge.index) {
                            case 0:
                                edge = 16;
                                break;
                            case 1:
                                edge = 32;
                                break;
                            case 2:
                                edge = 64;
                                break;
                            case 3:
                                edge = 128;
                                break;
                        }
                    }
                }
                if (edge == 0) {
                    // calculate the distance to the left, right, top and bottom of the crop frame
                    final float Horizontaloffset = minSize / 3;
                    final float Verticaloffset = minSize / 3;
                    final float left = Math.abs(event.getX() - cropRect.left);
                    final float right = Math.abs(event.getX() - cropRect.right);
                    final float top = Math.abs(event.getY() - cropRect.top);
                    final float bottom = Math.abs(event.getY() - cropRect.bottom);

                    // determine the handle that the user is looking for on the frame
                    if (left <= Horizontaloffset && (event.getY() + Verticaloffset) >= cropRect.top && (event.getY() - Verticaloffset) <= cropRect.bottom && left < right) {
                        // Left and right exclude each other; the left side wins only when it is
                        // the nearer one.
                        edge = 1;
                    } else if (right <= Horizontaloffset && (event.getY() + Verticaloffset) >= cropRect.top && (event.getY() - Verticaloffset) <= cropRect.bottom) {
                        edge = 4;
                    }
                    // The top or bottom bit is ORed in, so a touch near a corner yields a combined
                    // code such as 3 for left and top.
                    if (top <= Verticaloffset && (event.getX() + Verticaloffset) >= cropRect.left && (event.getX() - Verticaloffset) <= cropRect.right && top < bottom) {
                        edge |= 2;
                    } else if (bottom <= Verticaloffset && (event.getX() + Verticaloffset) >= cropRect.left && (event.getX() - Verticaloffset) <= cropRect.right) {
                        edge |= 8;
                    }
                    // A touch inside the frame and away from every side moves the whole frame.
                    // Outside the frame the code stays 0, and later moves change nothing.
                    if (edge == 0 && cropRect.contains(eventX, eventY)) {
                        edge = 256;
                    }
                }
                activeHandle = edge;
                cropState.activeHandle = activeHandle;
                // Redraws only when a handle became active, so that its highlight shows.
                forceUpdate = activeHandle != 0;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                cropState.touchState = 1;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Redraws if a handle was active, so its highlight is cleared, then clears the
                // code. Cancel takes the same path as a normal lift.
                forceUpdate = cropState.activeHandle != 0;
                cropState.activeHandle = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                cropState.touchState = 2;
                // The pinch distance is recorded only when the last chosen ratio is Free, the only
                // case in which pinching resizes the frame.
                if (cropState.lastRatio == CropRatio.Free) {
                    cropState.lastDistance = CropState.spacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the gesture start, not from the previous event, so the slop is
                // judged on the whole drag.
                final float dx = event.getX() - cropState.downX;
                final float dy = event.getY() - cropState.downY;
                // A move counts once either axis passes touchSlop. During a free-ratio two-finger
                // gesture, it also counts once the spacing from CropState.spacing differs from the
                // stored distance by more than touchSlop.
                boolean isMove = (Math.abs(dx) > cropState.touchSlop) || (Math.abs(dy) > cropState.touchSlop)
                        || (cropState.touchState == 2 && cropState.lastRatio == CropRatio.Free
                        && Math.abs(CropState.spacing(event) - cropState.lastDistance) > cropState.touchSlop);
                final RectF bounds = cropState.bounds;
                float appliedDelta = 0;
                // Pinch resize: all four edges are scaled by the spacing change relative to the
                // bounds width.
                if (cropState.touchState == 2 && cropState.lastRatio == CropRatio.Free && isMove) {
                    forceUpdate = true;
                    float spacing = CropState.spacing(event);
                    // With bounds 800 wide and the spacing grown by 40, scale is 0.05. Left 100
                    // becomes 95 and right 500 becomes 525. Edges are scaled about the coordinate
                    // origin, so the frame's center shifts as well as its size.
                    float scale = (spacing - cropState.lastDistance) / bounds.width();
                    float newLeft = cropRect.left * (1 - scale);
                    float newRight = cropRect.right * (1 + scale);
                    float newTop = cropRect.top * (1 - scale);
                    float newBottom = cropRect.bottom * (1 + scale);
                    float minimumCropWidth = cropState.minSize;
                    float minimumCropHeight = cropState.minSize;

                    // Keeps at least minSize in each direction by pushing the right or bottom edge
                    // out.
                    if (newRight - newLeft < minimumCropWidth) {
                        newRight = newLeft + minimumCropWidth;
                    }
                    if (newBottom - newTop < minimumCropHeight) {
                        newBottom = newTop + minimumCropHeight;
                    }

                    // The maximum zoom-in value is the bounds of reference
                    if (cropRect.width() > bounds.width()) {
                        // A frame already wider than the bounds snaps to their full width. One
                        // narrower than minSize has the scale applied in the opposite direction.
                        newLeft = bounds.left;
                        newRight = bounds.right;
                    } else  if (cropRect.width() < cropState.minSize) {
                        newLeft = cropRect.left * (1 + scale);
                        newRight = cropRect.right * (1 - scale);
                    }
                    if (cropRect.height() > bounds.height()) {
                        newTop = bounds.top;
                        newBottom = bounds.bottom;
                    } else if (cropRect.height() < cropState.minSize){
                        newTop = cropRect.top * (1 + scale);
                        newBottom = cropRect.bottom * (1 - scale);
                    }
                    // After the edges are clamped to the bounds, the frame never leaves them. Each
                    // edge is clamped to the matching side of the bounds.
                    if (newLeft <= bounds.left) {
                        // Because these clamps run last, they take priority over the minimum-size
                        // adjustments above.
                        newLeft = bounds.left;
                    }
                    if (newTop <= bounds.top) {
                        newTop = bounds.top;
                    }
                    if (newRight >= bounds.right) {
                        newRight = bounds.right;
                    }
                    if (newBottom >= bounds.bottom) {
                        newBottom = bounds.bottom;
                    }

                    // Storing the spacing makes the next move scale by the change since this
                    // event, not since the fingers went down.
                    cropState.lastDistance = spacing;
                    // set the new frame information
                    cropRect.set(newLeft, newTop, newRight, newBottom);

                    // The handles move with the new frame, and the state refreshes before the
                    // redraw.
                    CornerHandle.updatePositions(cropState.cornerHandles, cropRect);
                    EdgeHandle.updatePositions(cropState.edgeHandles, cropRect);
                    cropState.refresh();
                } else {
                    // Single-finger drag: the active handle from ACTION_DOWN decides which edges
                    // move, and deltas are measured from the previous event.
                    activeHandle = cropState.activeHandle;
                    forceUpdate = activeHandle != 0;
                    // lastX and lastY are saved at the end of every event, including ACTION_DOWN,
                    // so the first move is measured from the touch-down point.
                    float deltaX = eventX - cropState.lastX;
                    float deltaY = eventY - cropState.lastY;
                    if (cropState.lastRatio != CropRatio.Free) {
                        // Fixed ratio: the drag along both axes is collapsed into one length. Its
                        // sign is chosen from the drag direction, so the two moving edges keep
                        // width divided by height equal to aspectRatio.
                        float delta = (float) Math.sqrt(deltaY * deltaY + deltaX * deltaX);
                        switch (cropState.activeHandle) {
                            // Code 16 moves the left and top edges, and dragging left or up makes
                            // delta negative and grows the frame. With aspectRatio 2 and a move of
                            // -6,-8, delta is -10, so left moves by -10 and top by -5.
                            case 16: {
                                if (deltaX < 0 || deltaY < 0) {
                                    delta = -delta;
                                }
                                cropRect.left += delta;
                                // appliedDelta stays 0 when the left edge hits the bounds, so top
                                // does not move in that step.
                                if (cropRect.left <= bounds.left) {
                                    cropRect.left = bounds.left;
                                } else {
                                    appliedDelta = delta;
                                }
                                cropRect.top += appliedDelta / cropState.aspectRatio;
                                // If the top edge hits the bounds, left is recomputed from the
                                // right edge and the clamped height so that the ratio holds.
                                if (cropRect.top <= bounds.top) {
                                    cropRect.top = bounds.top;
                                    cropRect.left = cropRect.right - cropRect.height() * cropState.aspectRatio;
                                }

                                // Minimum size: the width may not drop below minSize. When the
                                // width is forced, the height limit becomes minSize / aspectRatio;
                                // otherwise the height limit is minSize itself.
                                float cropWidth = cropState.minSize;
                                float cropHeight = cropWidth;
                                if (cropRect.left >= (cropRect.right - cropWidth)) {
                                    cropRect.left = cropRect.right - cropWidth;
                                    cropHeight = cropWidth / cropState.aspectRatio;
                                }
                                if (cropRect.top >= (cropRect.bottom - cropHeight)) {
                                    cropRect.top = cropRect.bottom - cropHeight;
                                    cropRect.left = cropRect.right - cropRect.height() * cropState.aspectRatio;
                                }
                                break;
                            }
                            // Code 32 moves the right and top edges.
                            case 32: {
                                // For this corner an upward or rightward drag grows the frame.
                                // Right and top move by the same diagonal amount, scaled by
                                // aspectRatio.
                                if (deltaY < 0 || deltaX > 0) {
                                    cropRect.right += delta;
                                    if (cropRect.right >= bounds.right) {
                                        cropRect.right = bounds.right;
                                    } else {
                                        appliedDelta = delta;
                                    }
                                    cropRect.top -= appliedDelta / cropState.aspectRatio;
                                    if (cropRect.top <= bounds.top) {
                                        cropRect.top = bounds.top;
                                        cropRect.right = cropRect.left + cropRect.height() * cropState.aspectRatio;
                                    }
                                } else {
                                    // Dragging down or left shrinks the frame: right moves in by
                                    // delta and top moves down by delta / aspectRatio.
                                    cropRect.right -= delta;
                                    if (cropRect.right >= bounds.right) {
                                        cropRect.right = bounds.right;
                                    }
                                    cropRect.top += delta / cropState.aspectRatio;
                                    if (cropRect.top <= bounds.top) {
                                        cropRect.top = bounds.top;
                                        cropRect.right = cropRect.left + cropRect.height() * cropState.aspectRatio;
                                    }
                                }
                                // Same minimum-size rule as for code 16, applied to the right and
                                // top edges.
                                float cropWidth = cropState.minSize;
                                float cropHeight = cropWidth;
                                if (cropRect.right <= (cropRect.left + cropWidth)) {
                                    cropRect.right = cropRect.left + cropWidth;
                                    cropHeight = cropWidth / cropState.aspectRatio;
                                }
                                if (cropRect.top >= (cropRect.bottom - cropHeight)) {
                                    cropRect.top = cropRect.bottom - cropHeight;
                                    cropRect.right = cropRect.left + cropRect.height() * cropState.aspectRatio;
                                }
                                break;
                            }
                            // Code 64 moves the left and bottom edges. Dragging up or right moves
                            // left in by delta and bottom up by delta / aspectRatio. Dragging down
                            // or left grows the frame, and bottom then follows only the part of
                            // the move the left edge actually made.
                            case 64: {
                                if (deltaY < 0 || deltaX > 0) {
                                    cropRect.left += delta;
                                    if (cropRect.left <= bounds.left) {
                                        cropRect.left = bounds.left;
                                    }
                                    cropRect.bottom -= delta / cropState.aspectRatio;
                                    if (cropRect.bottom >= bounds.bottom) {
                                        cropRect.bottom = bounds.bottom;
                                        cropRect.left = cropRect.right - cropRect.height() * cropState.aspectRatio;
                                    }
                                } else {
                                    cropRect.left -= delta;
                                    if (cropRect.left <= bounds.left) {
                                        cropRect.left = bounds.left;
                                    } else {
                                        appliedDelta = delta;
                                    }
                                    cropRect.bottom += appliedDelta / cropState.aspectRatio;
                                    if (cropRect.bottom >= bounds.bottom) {
                                        cropRect.bottom = bounds.bottom;
                                        cropRect.left = cropRect.right - cropRect.height() * cropState.aspectRatio;
                                    }
                                }
                                // Minimum-size rule for the left and bottom edges. A forced height
                                // resets left from that height to keep the ratio.
                                float cropWidth = cropState.minSize;
                                float cropHeight = cropWidth;
                                if (cropRect.left >= (cropRect.right - cropWidth)) {
                                    cropRect.left = cropRect.right - cropWidth;
                                    cropHeight = cropWidth / cropState.aspectRatio;
                                }
                                if (cropRect.bottom <= (cropRect.top + cropHeight)) {
                                    cropRect.bottom = cropRect.top + cropHeight;
                                    cropRect.left = cropRect.right - cropRect.height() * cropState.aspectRatio;
                                }
                                break;
                            }
                            // Code 128 moves the right and bottom edges; dragging left or up makes
                            // delta negative and shrinks the frame.
                            case 128: {
                                if (deltaX < 0 || deltaY < 0) {
                                    delta = -delta;
                                }
                                cropRect.right += delta;
                                if (cropRect.right >= bounds.right) {
                                    cropRect.right = bounds.right;
                                } else {
                                    appliedDelta = delta;
                                }
                                // Bottom follows only the applied part of the move, so a right
                                // edge stuck at the bounds leaves the height unchanged.
                                cropRect.bottom += appliedDelta / cropState.aspectRatio;
                                if (cropRect.bottom >= bounds.bottom) {
                                    cropRect.bottom = bounds.bottom;
                                    cropRect.right = cropRect.left + cropRect.height() * cropState.aspectRatio;
                                }
                                float cropWidth = cropState.minSize;
                                float cropHeight = cropWidth;
                                if (cropRect.right <= (cropRect.left + cropWidth)) {
                                    cropRect.right = cropRect.left + cropWidth;
                                    cropHeight = cropWidth / cropState.aspectRatio;
                                }
                                if (cropRect.bottom <= (cropRect.top + cropHeight)) {
                                    cropRect.bottom = cropRect.top + cropHeight;
                                    cropRect.right = cropRect.left + cropRect.height() * cropState.aspectRatio;
                                }
                                break;
                            }
                            // Code 256 shifts the whole frame by the raw deltas, then hands the
                            // bounds and the frame to CropState.clamp.
                            case 256:
                                cropRect.offset(deltaX, deltaY);
                                CropState.clamp(bounds, cropRect);
                                break;
                        }
                        // For Origin, once the frame reaches the full bounds width or height, it
                        // is snapped to the bounds exactly.
                        if (cropState.ratio == CropRatio.Origin && (cropRect.width() == bounds.width() || cropRect.height() == bounds.height())) {
                            cropRect.set(bounds);
                        }
                        CornerHandle.updatePositions(cropState.cornerHandles, cropRect);
                        EdgeHandle.updatePositions(cropState.edgeHandles, cropRect);
                        cropState.refresh();
                    } else {
                        // Free ratio: each side code moves one edge by the raw delta on its axis,
                        // and codes 16 to 128 move two edges. Codes made of several side bits,
                        // such as 3, match no case and leave the frame as it is.
                        switch (cropState.activeHandle) {
                            // Each case clamps to the bounds first and to minSize from the
                            // opposite edge second, so the size rule wins. With the right edge at
                            // 500 and minSize 90, dragging left to 450 puts it at 410.
                            case 1:
                                cropRect.left += deltaX;
                                if (cropRect.left < bounds.left) {
                                    cropRect.left = bounds.left;
                                }
                                if (cropRect.left > cropRect.right - cropState.minSize) {
                                    cropRect.left = cropRect.right - cropState.minSize;
                                }
                                break;
                            case 2:
                                cropRect.top += deltaY;
                                if (cropRect.top < bounds.top) {
                                    cropRect.top = bounds.top;
                                }
                                if (cropRect.top > cropRect.bottom - cropState.minSize) {
                                    cropRect.top = cropRect.bottom - cropState.minSize;
                                }
                                break;
                            case 4:
                                cropRect.right += deltaX;
                                if (cropRect.right > bounds.right) {
                                    cropRect.right = bounds.right;
                                }
                                if (cropRect.right < cropRect.left + cropState.minSize) {
                                    cropRect.right = cropRect.left + cropState.minSize;
                                }
                                break;
                            case 8:
                                cropRect.bottom += deltaY;
                                if (cropRect.bottom > bounds.bottom) {
                                    cropRect.bottom = bounds.bottom;
                                }
                                if (cropRect.bottom < cropRect.top + cropState.minSize) {
                                    cropRect.bottom = cropRect.top + cropState.minSize;
                                }
                                break;
                            // Code 16 moves left and top, 32 moves right and top, 64 moves left
                            // and bottom, and 128 moves right and bottom, each with the same two
                            // clamps per edge.
                            case 16:
                                cropRect.left += deltaX;
                                if (cropRect.left < bounds.left) {
                                    cropRect.left = bounds.left;
                                }
                                cropRect.top += deltaY;
                                if (cropRect.top < bounds.top) {
                                    cropRect.top = bounds.top;
                                }
                                if (cropRect.left > cropRect.right - cropState.minSize) {
                                    cropRect.left = cropRect.right - cropState.minSize;
                                }
                                if (cropRect.top > cropRect.bottom - cropState.minSize) {
                                    cropRect.top = cropRect.bottom - cropState.minSize;
                                }
                                break;
                            case 32:
                                cropRect.right += deltaX;
                                if (cropRect.right > bounds.right) {
                                    cropRect.right = bounds.right;
                                }
                                cropRect.top += deltaY;
                                if (cropRect.top < bounds.top) {
                                    cropRect.top = bounds.top;
                                }
                                if (cropRect.right < cropRect.left + cropState.minSize) {
                                    cropRect.right = cropRect.left + cropState.minSize;
                                }
                                if (cropRect.top > cropRect.bottom - cropState.minSize) {
                                    cropRect.top = cropRect.bottom - cropState.minSize;
                                }
                                break;
                            case 64:
                                cropRect.left += deltaX;
                                if (cropRect.left < bounds.left) {
                                    cropRect.left = bounds.left;
                                }
                                cropRect.bottom += deltaY;
                                if (cropRect.bottom > bounds.bottom) {
                                    cropRect.bottom = bounds.bottom;
                                }
                                if (cropRect.left > cropRect.right - cropState.minSize) {
                                    cropRect.left = cropRect.right - cropState.minSize;
                                }
                                if (cropRect.bottom < cropRect.top + cropState.minSize) {
                                    cropRect.bottom = cropRect.top + cropState.minSize;
                                }
                                break;
                            case 128:
                                cropRect.right += deltaX;
                                if (cropRect.right > bounds.right) {
                                    cropRect.right = bounds.right;
                                }
                                cropRect.bottom += deltaY;
                                if (cropRect.bottom > bounds.bottom) {
                                    cropRect.bottom = bounds.bottom;
                                }
                                if (cropRect.right < cropRect.left + cropState.minSize) {
                                    cropRect.right = cropRect.left + cropState.minSize;
                                }
                                if (cropRect.bottom < cropRect.top + cropState.minSize) {
                                    cropRect.bottom = cropRect.top + cropState.minSize;
                                }
                                break;
                            case 256:
                                cropRect.offset(deltaX, deltaY);
                                CropState.clamp(bounds, cropRect);
                                break;
                        }
                        // The handles and the refreshed state follow the frame after every free
                        // drag, even when the code was 0.
                        CornerHandle.updatePositions(cropState.cornerHandles, cropRect);
                        EdgeHandle.updatePositions(cropState.edgeHandles, cropRect);
                        cropState.refresh();
                    }
                }
                break;
        }
        // Saved for every action so that the next move's delta starts from here.
        cropState.lastX = eventX;
        cropState.lastY = eventY;

        // Redraws only when a handle was activated or cleared, or the frame moved.
        if (forceUpdate) {
            invalidate();
        }

        return true;
    }

    public void setShowAll(boolean showAll) {
    }

    /**
     * Chooses which cover layout onDraw uses.
     */
    public void setDrawCoverJust(boolean drawCoverJust) {
        if (cropState != null) {
            cropState.drawCover = drawCoverJust;
        }
    }

    /**
     * The argument is not used; setFirstInit always receives false.
     */
    public void setFirstState(boolean isFirst) {
        setFirstInit(false);
    }

    public void setFirstInit(boolean isFirstInit) {
    }

    /**
     * Keeps the caller's rectangle itself, not a copy.
     */
    public void setLastCropRect(RectF rect) {
        this.lastCropRect = rect;
    }


    /**
     * Until a listener is set, setCropParameter ignores its argument and enableCrop skips the
     * editor updates.
     */
    public void setOnCropParamsChangeListener(CropParamsListener cropParamsListener) {
        this.cropParamsListener = cropParamsListener;
    }

    /**
     * Updates the state at once and also keeps the size for the next enableCrop, which copies it
     * again.
     */
    public void setSaveImageSize(int size) {
        this.saveImageSize = size;
        if (cropState != null) {
            cropState.imageSize = size;
        }
    }

    @Override
    public void setCropState(boolean enable) {
    }

}
