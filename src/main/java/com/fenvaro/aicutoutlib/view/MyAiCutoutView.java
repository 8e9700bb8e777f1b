/*
 * Implements a cutout editor view that fits a source bitmap, or an alternate bitmap held in
 * aiBitmap, inside its bounds and records finger strokes as CutoutData in both view and bitmap
 * coordinates. All drawing happens in a full-size child CanvasView. Touch events go from
 * dispatchTouchEvent to handleTouch, which handles pinch zoom and pivot panning and passes
 * single-finger strokes to handleDrawEvent; on release, handleDrawEvent stores a record in both
 * cutoutList and historyList. Lasso records start LassoTask, which rebuilds lassoBitmap off the
 * main thread while isBusy blocks touch input. Undo and redo rebuild cutoutList from a prefix of
 * historyList. ApplyAiMaskTask and SaveTask compose, crop and save the result and report it to the
 * CutoutViewListener according to saveType.
 */
package com.fenvaro.aicutoutlib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvaro.aicutoutlib.R;
import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.DetailView;

import java.util.ArrayList;
import java.util.List;

import imageutil.BitmapAlphaBounds;
import imageutil.ImageUtils;

public class MyAiCutoutView extends DetailView {
    /**
     * showPoint turns on the finger-position markers in drawShowPoint; needLasso is set as a side
     * effect of renderShutBitmap whenever a lasso record exists, and LassoTask reads and clears
     * it.
     */
    private boolean showPoint, needLasso;
    private boolean isReady;
    /**
     * True only while operateMode is 3; drawContent then lays the source bitmap over the result at
     * alpha 100, so the original image shows faintly beneath the cutout.
     */
    private boolean isEraserMode;
    private boolean isChangeAi;
    public boolean isToastShown;
    /**
     * Set while a LassoTask is pending. While it is set, handleTouch refuses every event and undo
     * and redo change nothing; LassoTask.onPostExecute clears it.
     */
    private boolean isBusy;
    /**
     * Set when a second finger goes down or a two-finger move is seen. It suppresses the brush
     * circle and single-finger drawing until the gesture ends on ACTION_UP or ACTION_CANCEL.
     */
    private boolean isMultiTouch;
    public boolean drawMode;
    /**
     * When true, drawLoupe places the loupe at the right end of the loupe bitmap's width. It flips
     * only when the finger enters the top-left or top-right corner zone; elsewhere it keeps its
     * last value.
     */
    private boolean loupeOnLeft;
    private boolean isSave;
    /**
     * False from ACTION_DOWN until ACTION_UP or ACTION_CANCEL in draw mode. The live stroke, the
     * dashed lasso outline, the brush circle and the loupe are drawn only while it is false.
     */
    private boolean touchUp;
    private boolean isMoved;
    private boolean useAi;
    private boolean isInitialState;
    /**
     * Set by every single-finger move. On release, it marks that a stroke was in progress and
     * leads to either committing the stroke through handleDrawEvent or dropping it through
     * resetPaths.
     */
    private boolean isPinchPending;
    private boolean isDoubleTap;
    /**
     * Becomes true once a single-finger drag has passed the zoom-dependent slop in handleTouch. On
     * release a stroke is committed only when this is true.
     */
    private boolean isPanning;
    private boolean isTap;
    /**
     * True until a bitmap has been fitted. onSizeChanged fits the bitmap only while this is still
     * set, which covers a bitmap supplied before the view has a size.
     */
    private boolean isNeedInit;
    /**
     * pointSize and the loupe diameter are divided by scale in updateStrokeForZoom so they keep
     * their on-screen size while zoomed; basePointSize and loupeSize hold the unscaled values.
     */
    private int pointSize, basePointSize, loupeSize;
    private int backgroundAlpha;
    /**
     * Selects the tool: 0 draws a closed lasso handled by LassoTask, 1 draws a stroke that clears
     * pixels, 3 draws a stroke that shows source pixels again through the mask layer. Other values
     * record a stroke that no render path draws.
     */
    private int operateMode;
    /**
     * Set to 2 after every committed stroke; it is passed to onStepChanged and saved in
     * CutoutParameter.
     */
    private int sequenceType;
    private int highlightColor;
    private int viewWidth;
    private int viewHeight;
    private int touchSlop, touchSlopHalf;
    /**
     * Number of leading historyList entries currently applied, so that cutoutList equals
     * historyList.subList(0, lastSize) after undo and redo; historyList.size() minus lastSize is
     * the number of redo steps.
     */
    private int lastSize;
    /**
     * Brush width in source-bitmap pixels, strokeWidth divided by zoomScale and truncated to an
     * integer; ApplyAiMaskTask uses it when it clears strokes in bitmap space.
     */
    private float strokeSizeInBitmap;
    private int lineColor;
    /**
     * Status value stored from nativeLasso and nativeApplyAiMask. LassoTask does its work only
     * while this is 0, and applyAiMask starts its task only while this is 0.
     */
    public int aiStatus;
    private int loupeDiameter;
    private int padding;
    public int saveType;
    private int shadowColor;
    private int shapePosition;
    private int shapeTitlePosition;
    /**
     * Bounding box of lasso and line points in view coordinates, grown by updateBounds. reset and
     * fitBitmapToView set it inverted (left = viewWidth, top = viewHeight, right = bottom = 0), so
     * the first point sets all four edges.
     */
    private float cropLeft, cropTop, cropRight, cropBottom;
    /**
     * strokeWidth is the brush width in view coordinates, the dp size basePaintSize converted to
     * pixels and then divided by scale; paintSize and basePaintSize keep the dp value.
     */
    private float strokeWidth, basePaintSize, paintSize;
    private float dashLength;
    private float circleRadius;
    /**
     * Added to every finger Y, so strokes land that far from the fingertip. It is baseOffset
     * divided by scale, so the on-screen gap stays the same while zoomed.
     */
    private float offset;
    private float baseOffset;
    /**
     * widthRatio and heightRatio are cropRect size over bitmap size; zoomScale, the smaller of the
     * two, is the uniform bitmap-to-view factor applied by baseMatrix.
     */
    private float widthRatio, heightRatio, zoomScale;
    private float shadowRadius;
    private float shadowRadiusBase;
    /**
     * blurRadius is gradientWidth divided by scale and is copied into each new record;
     * baseBlurRadius keeps its initial value.
     */
    private float blurRadius, baseBlurRadius, gradientWidth;
    /**
     * Positions of the two fingers when the second one went down; two-finger moves measure their
     * pan from these, and they are zeroed when a finger lifts.
     */
    private float pointerX0, pointerX1, pointerY0, pointerY1;
    /**
     * Zoom of the whole view applied with setScaleX/setScaleY, kept between 1 and 8 by the pinch
     * handler; every on-screen size is divided by it.
     */
    private float scale;
    /**
     * View-space position of the bitmap's top-left corner after fitting, the translation part of
     * baseMatrix.
     */
    private float translateX, translateY;
    /**
     * touchX and touchY are the current drawing point with offset already added to the Y
     * coordinate; downX and downY hold the same for the ACTION_DOWN point.
     */
    protected float downX, downY, touchX, touchY;
    private float lastTouchX, lastTouchY;
    public long lastToastTime;
    private long lastTapTime;
    /**
     * Finger spacing when the second finger went down and during the current move; the pinch scale
     * step is derived from their difference.
     */
    private double startSpacing, currentSpacing, lastSpacing;
    private int dashStrokeWidth;
    private BitmapDrawable backgroundDrawable;
    /**
     * View-sized copy of the source drawn through baseMatrix at backgroundAlpha. It is drawn with
     * SRC_IN inside the mask layer, so it shows only where restore strokes left coverage.
     */
    private Bitmap previewBitmap;
    /**
     * Alternate base image. When useAi is set and this is non-null, it replaces sourceBitmap
     * wherever no lassoBitmap exists.
     */
    private Bitmap aiBitmap;
    private Bitmap maskCopyBitmap;
    /**
     * Result of the last LassoTask. When non-null it is the base image for display, saving and
     * getDrawBitmap, ahead of aiBitmap and sourceBitmap.
     */
    private Bitmap lassoBitmap;
    /**
     * Live outlines of the current mode-1 and mode-3 strokes in view coordinates, drawn while the
     * finger is down and reset when the stroke is committed.
     */
    private Path linePath, eraserPath;
    /**
     * View-coordinate path of the current stroke, stored in CutoutData as the view path. A new
     * instance is made on each ACTION_DOWN, so stored records keep their own path.
     */
    private Path currentPath;
    /**
     * Bitmap-coordinate trace of the current stroke. It is reset at every commit and not stored in
     * the record.
     */
    private Path scaledPath;
    /**
     * Bitmap-coordinate path of the current stroke. It is stored as the record's bitmap path and
     * renderShutBitmap fills it for lassos.
     */
    private Path scaledStrokePath;
    /**
     * Live lasso outline in view coordinates, drawn dashed while the finger is down and closed on
     * release.
     */
    private Path shutPath;
    /**
     * maskPaint clears pixels through a CLEAR xfermode and renders mode-1 strokes; guidePaint is a
     * thin translucent white stroke.
     */
    private Paint maskPaint, guidePaint;
    public Paint maskStrokePaint;
    public Paint strokePaint;
    /**
     * Clearing paint used when strokes are rendered into offscreen bitmaps. Its style, width and
     * mask filter are changed for each record, so callers set them before each draw.
     */
    public Paint eraserPaint;
    private Paint whitePaint, blurPaint, circlePaint, borderPaint;
    /**
     * srcInPaint keeps the source pixels of the preview only where the destination layer already
     * has alpha.
     */
    private Paint bitmapPaint, cursorPaint, dashedPaint, srcInPaint;
    private DashPathEffect dashEffect;
    public Canvas drawCanvas;
    /**
     * Scratch matrix that handleDrawEvent rebuilds for every event to map view points into bitmap
     * coordinates.
     */
    private Matrix viewMatrix;
    private final String logTag = "NewAiCutoutView";
    private final int defaultWidth = 500;
    private final int defaultHeight = 500;
    private ShapeDrawable shaderDrawable;
    private BitmapShader bitmapShader;
    /**
     * Shader translation that centers the loupe content on the touch point.
     */
    private final Matrix loupeMatrix;
    private Matrix scaleMatrix;
    /**
     * baseMatrix maps bitmap pixels into view space (scale by zoomScale, then translate by
     * translateX and translateY); previewMatrix is used to draw previewBitmap.
     */
    private Matrix baseMatrix, previewMatrix;
    public Bitmap resultBitmap, loupeBitmap;
    /**
     * Canvas draw filter set in initPaints, applied to the overlay canvas and to every offscreen
     * render.
     */
    public PaintFlagsDrawFilter drawFilter;
    private final int zoomStep;
    private long lastDrawTime;
    public String resultPath, savedPath;
    public Context context;
    /**
     * Child view that does all on-screen drawing; invalidate() redraws only this child.
     */
    private CanvasView overlayView;
    /**
     * Records currently applied, drawn on every frame. Undo and redo rebuild it as a prefix of
     * historyList, and a new stroke after an undo cuts historyList back to it.
     */
    public List<CutoutData> cutoutList;
    /**
     * Every committed record, including undone ones still available to redo.
     */
    public List<CutoutData> historyList;
    public String saveName;
    public DetailView.CutoutViewListener cutoutListener;
    /**
     * View bounds inset by padding on each side, set in onSizeChanged; the bitmap is fitted inside
     * it and the loupe bitmap is sized from it.
     */
    private RectF cropRect;

    public Bitmap getAiBitmap() {
        return this.aiBitmap;
    }

    public int getBackgroundAlpha() {
        return this.backgroundAlpha;
    }

    /**
     * Returns the stroke bounding box widened by half the brush width on each side so the full
     * brush footprint is covered, or an empty rect when no stroke has set it.
     */
    public RectF getCropRectFScale() {
        RectF rectF = new RectF();
        float left = this.cropLeft;
        // A zero edge is read as no strokes yet. After reset, cropRight and cropBottom are 0, so
        // the rect stays empty until updateBounds moves them. Example: edges 100,50,300,200 with
        // strokeWidth 30 give 85,35,315,215.
        if (left != 0.0f && this.cropTop != 0.0f && this.cropRight != 0.0f && this.cropBottom != 0.0f) {
            int halfStroke = ((int) this.strokeWidth) / 2;
            rectF.set((int) (left - halfStroke), (int) (this.cropTop - halfStroke), (int) (this.cropRight + halfStroke), (int) this.cropBottom + halfStroke);
        }
        return rectF;
    }

    public MyAiCutoutView(Context context) {
        this(context, null);
    }

    /**
     * Renders a view-sized snapshot: the current base image drawn through baseMatrix, with every
     * mode-1 record's view path cleared from it by eraserPaint. Base choice follows the same order
     * as CanvasView.onDraw.
     */
    public Bitmap getDrawBitmap() {
        Bitmap resultBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(0);
        canvas.setDrawFilter(this.drawFilter);
        if (this.useAi && this.aiBitmap != null) {
            if (this.lassoBitmap != null) {
                canvas.drawBitmap(this.lassoBitmap, this.baseMatrix, this.bitmapPaint);
            } else {
                canvas.drawBitmap(this.aiBitmap, this.baseMatrix, this.bitmapPaint);
            }
        } else {
            if (this.lassoBitmap != null) {
                canvas.drawBitmap(this.lassoBitmap, this.baseMatrix, this.bitmapPaint);
            } else {
                canvas.drawBitmap(this.sourceBitmap, this.baseMatrix, this.bitmapPaint);
            }
        }
        for (CutoutData cutoutData : this.cutoutList) {
            int strokeType = cutoutData.getMode();
            // The blur is set before the mode check, so after the loop eraserPaint still carries
            // the blur of the last record in the list, whatever its mode.
            this.eraserPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getBlurRadius(), BlurMaskFilter.Blur.NORMAL));
            if (strokeType == 1) {
                this.eraserPaint.setStyle(Paint.Style.STROKE);
                this.eraserPaint.setStrokeWidth(cutoutData.getStrokeWidth());
                canvas.drawPath(cutoutData.getViewPath(), this.eraserPaint);
            }
        }
        // Resets only the style; the width and mask filter of the last record stay on eraserPaint.
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        return resultBitmap;
    }

    /**
     * Like getDrawBitmap, but it always starts from sourceBitmap and clears the view paths of
     * mode-3 records instead of mode-1 records.
     */
    public Bitmap getEraserBitmap() {
        Bitmap resultBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(0);
        canvas.setDrawFilter(this.drawFilter);
        canvas.drawBitmap(this.sourceBitmap, this.baseMatrix, this.bitmapPaint);
        for (CutoutData cutoutData : this.cutoutList) {
            if (cutoutData.getMode() == 3) {
                this.eraserPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getBlurRadius(), BlurMaskFilter.Blur.NORMAL));
                this.eraserPaint.setStrokeWidth(cutoutData.getStrokeWidth());
                this.eraserPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(cutoutData.getViewPath(), this.eraserPaint);
            }
        }
        return resultBitmap;
    }

    public int getLastSize() {
        return this.lastSize;
    }

    /**
     * Number of redo steps. Example: 6 history entries with lastSize 4 gives 2.
     */
    public int getNextSize() {
        return this.historyList.size() - this.lastSize;
    }

    public float getOffset() {
        return this.offset;
    }

    public int getOperateMode() {
        return this.operateMode;
    }

    @Override
    public float getPointerSpacing(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() == 2) {
            float deltaX = motionEvent.getX(0) - motionEvent.getX(1);
            float deltaY = motionEvent.getY(0) - motionEvent.getY(1);
            return (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
        }
        return 0.0f;
    }

    public String getSaveName() {
        return this.saveName;
    }

    public int getSaveType() {
        return this.saveType;
    }

    public int getShapePosition() {
        return this.shapePosition;
    }

    public int getShapeTitlePosition() {
        return this.shapeTitlePosition;
    }

    @Override
    public void invalidate() {
        CanvasView canvasView = this.overlayView;
        if (canvasView != null) {
            canvasView.invalidate();
        }
    }

    public boolean isTouchUp() {
        return this.touchUp;
    }

    /**
     * Steps back one record. lastSize is lowered by one but kept at least 0, cutoutList is rebuilt
     * from the first lastSize history entries, and LassoTask rebuilds the lasso result. isBusy
     * stays set until that task finishes.
     */
    public int undo() {
        if (!this.isBusy) {
            this.isBusy = true;
            int size = this.lastSize - 1;
            this.lastSize = size;
            if (size <= 0) {
                this.lastSize = 0;
            }
            this.cutoutList.clear();
            for (int i = 0; i < this.lastSize; i++) {
                this.cutoutList.add(this.historyList.get(i));
            }
            if (this.lastSize == 0) {
                this.isInitialState = true;
            }
            // Clearing lassoBitmap first makes LassoTask start again from aiBitmap or sourceBitmap
            // rather than from the previous lasso result.
            this.lassoBitmap = null;
            new LassoTask().execute(new String[0]);
        }
        // When isBusy was already set, nothing changes and only the current state is reported.
        return getState();
    }

    /**
     * Steps forward one record, keeping lastSize no higher than the history size, and rebuilds
     * cutoutList from the history prefix.
     */
    public int redo() {
        if (!this.isBusy) {
            this.isBusy = true;
            this.isInitialState = false;
            if (++this.lastSize >= this.historyList.size()) {
                this.lastSize = this.historyList.size();
            }
            this.cutoutList.clear();
            for (int i = 0; i < this.lastSize; i++) {
                this.cutoutList.add(this.historyList.get(i));
            }
            // lassoBitmap is left in place here, so LassoTask applies the newest lasso to it
            // instead of starting again from the base image.
            new LassoTask().execute(new String[0]);
        }
        return getState();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Drops all strokes, history and the lasso result, returns zoom to 1 around the view center
     * and recomputes the scale-dependent sizes. It runs synchronously and also clears isBusy.
     */
    public void reset() {
        this.isBusy = false;
        this.isInitialState = true;
        this.lassoBitmap = null;
        this.lastSize = 0;
        this.linePath.reset();
        this.eraserPath.reset();
        this.cutoutList.clear();
        this.historyList.clear();
        this.shutPath.reset();
        // Inverted box, so the next point sets every edge through updateBounds.
        this.cropLeft = this.viewWidth;
        this.cropTop = this.viewHeight;
        this.cropRight = 0.0f;
        this.cropBottom = 0.0f;
        this.isChangeAi = true;
        this.scale = 1.0f;
        // The scale field and the view scale must both be 1 before updateStrokeForZoom, which
        // divides every size by the field.
        setScale(1.0f);
        setPivot(getWidth() / 2, getHeight() / 2);
        updateStrokeForZoom();
        invalidate();
    }

    /**
     * Takes a snapshot of the editing state for later restoring with setCutoutParameter. The image
     * reference is uri.toString() when useUri is true, otherwise path.
     */
    public CutoutParameter toCutoutParameter(String path, Uri uri, boolean useUri, boolean modified) {
        CutoutParameter cutoutParameter = new CutoutParameter();
        cutoutParameter.setUseUri(useUri);
        if (useUri) {
            cutoutParameter.setImagePath(uri.toString());
        } else {
            cutoutParameter.setImagePath(path);
        }
        cutoutParameter.setAiCutout(true);
        cutoutParameter.setLastSize(this.lastSize);
        cutoutParameter.setHistoryList(this.historyList);
        cutoutParameter.setCutoutList(this.cutoutList);
        cutoutParameter.setCropBottom(this.cropBottom);
        cutoutParameter.setCropTop(this.cropTop);
        cutoutParameter.setCropLeft(this.cropLeft);
        cutoutParameter.setCropRight(this.cropRight);
        // Stores the unscaled baseOffset, not the zoom-adjusted offset.
        cutoutParameter.setOffset(this.baseOffset);
        cutoutParameter.setOperateMode(this.operateMode);
        cutoutParameter.setShowPoint(this.showPoint);
        cutoutParameter.setHighlightColor(this.highlightColor);
        cutoutParameter.setSequenceType(this.sequenceType);
        cutoutParameter.setUseAi(this.useAi);
        cutoutParameter.setSaveType(this.saveType);
        cutoutParameter.setInitialState(this.isInitialState);
        cutoutParameter.setModified(modified);
        // Also assigns strokeWidth the unscaled pixel width as a side effect; while zoomed in,
        // this differs from what updateStrokeForZoom sets until the next zoom update.
        cutoutParameter.setPaintWidth(this.strokeWidth = ImageUtils.dpToPx(this.context, this.basePaintSize));
        cutoutParameter.setShapePosition(this.shapePosition);
        cutoutParameter.setShapeTitlePosition(this.shapeTitlePosition);
        cutoutParameter.setShapeMode(false);
        return cutoutParameter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    /**
     * Returns a mutable copy of the base image with the index-th newest lasso's interior cleared,
     * drawn in bitmap coordinates. If fewer than index lassos exist, the copy is returned
     * unchanged. Example: modes [0,1,0,3] with index 2 fill the record at position 0.
     */
    public Bitmap renderShutBitmap(int index) {
        Bitmap bitmap;
        // Here lassoBitmap is never the source; only aiBitmap (when useAi is set) or sourceBitmap
        // are copied.
        if (this.useAi && this.aiBitmap != null) {
            bitmap = this.aiBitmap.copy(this.aiBitmap.getConfig(), true);
        } else {
            bitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
        }
        Canvas canvas = new Canvas(bitmap);
        int shutCount = 0;
        // Walk the strokes from newest to oldest and fill the index-th lasso path
        for (int i = this.cutoutList.size() - 1; i >= 0; i--) {
            CutoutData cutoutData = this.cutoutList.get(i);
            if (cutoutData.getMode() == 0) {
                shutCount++;
                // Set on the first lasso found, so after any call it is true exactly when
                // cutoutList holds at least one lasso; LassoTask relies on this side effect.
                this.needLasso = true;
                if (shutCount == index) {
                    this.eraserPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getBlurRadius(), BlurMaskFilter.Blur.NORMAL));
                    this.eraserPaint.setStrokeWidth(cutoutData.getStrokeWidth());
                    this.eraserPaint.setStyle(Paint.Style.FILL);
                    // CLEAR with FILL style removes everything inside the closed lasso, softened
                    // by that record's blur.
                    canvas.drawPath(cutoutData.getBitmapPath(), this.eraserPaint);
                    break;
                }
            }
        }
        // Leaves eraserPaint with an INNER blur at the current blurRadius and STROKE style.
        this.eraserPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.INNER));
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        return bitmap;
    }

    public boolean hasCutouts() {
        List<CutoutData> list = this.cutoutList;
        return list != null && list.size() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Replaces the alternate base image; it is used only while useAi is true and no lassoBitmap
     * exists.
     */
    public void setAiBitmap(Bitmap bitmap) {
        this.aiBitmap = bitmap;
        invalidate();
    }

    /**
     * The new alpha is baked into previewBitmap, so it scales the opacity of source pixels shown
     * through restore strokes.
     */
    public void setBackgroundAlpha(int alpha) {
        this.backgroundAlpha = alpha;
        updatePreview(this.sourceBitmap);
    }

    /**
     * Sets the source image, fits it into cropRect and builds the preview immediately.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        Log.e("NewAiCutoutView", "setBitmap =" + this.isNeedInit);
        if (this.sourceBitmap != null) {
            // Clearing the flag stops onSizeChanged from fitting again; this fit uses whatever
            // cropRect holds at this moment.
            this.isNeedInit = false;
            this.bitmapRect = new RectF(0.0f, 0.0f, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
            fitBitmapToView(true);
            updatePreview(this.sourceBitmap);
        }
    }

    public void setChangeAi(boolean changeAi) {
        this.isChangeAi = changeAi;
    }

    /**
     * Restores a snapshot made by toCutoutParameter. The lists are appended to the current ones,
     * not replaced, and listeners are told the restored step counts before LassoTask rebuilds the
     * lasso result.
     */
    public void setCutoutParameter(CutoutParameter val) {
        if (val != null) {
            if (val.getHistoryList() != null && val.getHistoryList().size() > 0) {
                this.historyList.addAll(val.getHistoryList());
            }
            if (val.getCutoutList() != null && val.getCutoutList().size() > 0) {
                this.cutoutList.addAll(val.getCutoutList());
            }
            this.cropBottom = val.getCropBottom();
            this.cropTop = val.getCropTop();
            this.cropRight = val.getCropRight();
            this.cropLeft = val.getCropLeft();
            float savedOffset = val.getOffset();
            this.offset = savedOffset;
            // Both fields take the saved unscaled value; offset is not divided by scale here.
            this.baseOffset = savedOffset;
            this.operateMode = val.getOperateMode();
            this.sequenceType = val.getSequenceType();
            this.useAi = val.isUseAi();
            this.saveType = val.getSaveType();
            this.isInitialState = val.isInitialState();
            this.lastSize = val.getLastSize();
            this.shapeTitlePosition = val.getShapeTitlePosition();
            DetailView.CutoutViewListener listener = this.cutoutListener;
            if (listener != null) {
                listener.onStepChanged(this.sequenceType, this.lastSize, getNextSize());
            }
            new LassoTask().execute(new String[0]);
        }
    }

    public void setCutoutViewListener(DetailView.CutoutViewListener listener) {
        this.cutoutListener = listener;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * A width of 0 becomes 1. The blur is divided by the current zoom: width 18 at scale 2 gives
     * blurRadius 9, which later strokes take into their records.
     */
    public void setGradientWidth(int width) {
        if (width == 0) {
            this.gradientWidth = 1.0f;
        } else {
            this.gradientWidth = width;
        }
        this.blurRadius = this.gradientWidth / this.scale;
        invalidate();
    }

    /**
     * Example: offset -150 at scale 3 stores baseOffset -150 and offset -50 in view coordinates,
     * which the 3x view scale shows as 150 pixels on screen.
     */
    public void setOffset(float offset) {
        this.baseOffset = offset;
        this.offset = offset / this.scale;
        invalidate();
    }

    /**
     * Only mode 3 turns on the faint source overlay in drawContent.
     */
    public void setOperateMode(int mode) {
        this.operateMode = mode;
        if (mode == 3) {
            this.isEraserMode = true;
        } else {
            this.isEraserMode = false;
        }
    }

    /**
     * The size is in dp. Example: 28dp at density 3 is 84px; at scale 2, strokeWidth becomes 42,
     * and with zoomScale 0.5, strokeSizeInBitmap becomes 84.
     */
    public void setPaintSize(float size) {
        this.paintSize = size;
        this.basePaintSize = size;
        float width = ImageUtils.dpToPx(this.context, size) / this.scale;
        this.strokeWidth = width;
        this.circleRadius = width / 2.0f;
        this.strokeSizeInBitmap = (int) (width / this.zoomScale);
        this.eraserPaint.setStrokeWidth(width);
        this.maskStrokePaint.setStrokeWidth(this.strokeWidth);
        this.bitmapPaint.setStrokeWidth(this.strokeWidth);
    }

    public void setSave(boolean save) {
        this.isSave = save;
    }

    public void setSaveName(String name) {
        this.saveName = name;
    }

    public void setSaveType(int type) {
        this.saveType = type;
    }

    public void setShapePosition(int position) {
        this.shapePosition = position;
    }

    public void setShapeTitlePosition(int position) {
        this.shapeTitlePosition = position;
    }

    public void setShowPoint(boolean show) {
        this.showPoint = show;
    }

    public void setUp(boolean up) {
        this.touchUp = up;
    }

    public void setUseAi(boolean use) {
        this.useAi = use;
    }

    public MyAiCutoutView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Scales the view itself. Touch coordinates stay in unscaled view space, which is why
     * on-screen sizes elsewhere are divided by scale.
     */
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * The pivot is the fixed point of the scale, so moving it pans the zoomed content; clampPivot
     * moves it during two-finger drags.
     */
    public void setPivot(float pivotX, float pivotY) {
        setPivotX(pivotX);
        setPivotY(pivotY);
    }

    /**
     * Picks the cursor circle color from highlightColor or a resource and, only when a source
     * bitmap is set, replaces backgroundDrawable with a tiled drawable of the given bitmap.
     */
    public void setBackgroundBitmap(Bitmap bitmap, boolean highlight) {
        if (this.context != null && this.circlePaint != null) {
            if (highlight) {
                this.circlePaint.setColor(this.highlightColor);
            } else {
                this.circlePaint.setColor(this.context.getResources().getColor(R.color.cutout_circle));
            }
        }
        if (this.sourceBitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(this.context.getResources(), bitmap);
            this.backgroundDrawable = bitmapDrawable;
            Shader.TileMode tileMode = Shader.TileMode.REPEAT;
            bitmapDrawable.setTileModeXY(tileMode, tileMode);
            this.backgroundDrawable.setDither(true);
            invalidate();
        }
    }

    /**
     * Sets the defaults first; initPaints then replaces several of them from resources and screen
     * density, including blurRadius, offset, strokeWidth, highlightColor and the loupe size.
     */
    public MyAiCutoutView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.viewMatrix = new Matrix();
        this.cropLeft = 0.0f;
        this.cropRight = 0.0f;
        this.cropBottom = 0.0f;
        this.cropTop = 0.0f;
        this.strokeWidth = 10.0f;
        this.basePaintSize = 28.0f;
        this.paintSize = 28.0f;
        this.circleRadius = 25.0f;
        this.drawMode = false;
        this.loupeMatrix = new Matrix();
        this.loupeOnLeft = false;
        this.scaleMatrix = new Matrix();
        this.baseMatrix = new Matrix();
        this.previewMatrix = new Matrix();
        this.loupeSize = 150;
        this.loupeDiameter = 150 * 2;
        this.zoomStep = 1;
        this.touchUp = true;
        this.touchSlop = 0;
        this.touchSlopHalf = 0;
        this.isInitialState = true;
        this.lastSize = 0;
        this.cutoutList = new ArrayList<>();
        this.historyList = new ArrayList<>();
        this.widthRatio = 1.0f;
        this.heightRatio = 1.0f;
        this.highlightColor = -16776961;
        this.offset = 0.0f;
        this.baseOffset = 0.0f;
        this.showPoint = false;
        this.pointSize = 30;
        this.basePointSize = 30;
        this.dashLength = 25.0f;
        this.lineColor = -16776961;
        this.isMoved = false;
        this.useAi = true;
        this.isToastShown = false;
        this.isChangeAi = false;
        this.needLasso = false;
        this.startSpacing = 0.0d;
        this.currentSpacing = 0.0d;
        this.lastSpacing = 0.0d;
        this.zoomScale = 1.0f;
        this.padding = 20;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.isPinchPending = false;
        this.scale = 1.0f;
        this.isMultiTouch = false;
        this.shadowRadius = 2.0f;
        this.shadowRadiusBase = 2.0f;
        this.saveType = 3;
        this.aiStatus = 0;
        this.isSave = false;
        this.operateMode = 1;
        this.sequenceType = 3;
        this.isReady = false;
        this.lastToastTime = 0L;
        this.backgroundAlpha = 255;
        this.isEraserMode = false;
        this.shadowColor = -1;
        this.blurRadius = 9.0f;
        this.gradientWidth = 9.0f;
        this.baseBlurRadius = 9.0f;
        this.shapePosition = 0;
        this.shapeTitlePosition = 0;
        this.isBusy = false;
        this.cropRect = new RectF();
        this.isNeedInit = true;
        this.pointerX0 = 0.0f;
        this.pointerX1 = 0.0f;
        this.pointerY0 = 0.0f;
        this.pointerY1 = 0.0f;
        this.isDoubleTap = false;
        this.lastTapTime = 0L;
        this.isPanning = false;
        this.isTap = false;
        this.viewWidth = 0;
        // Uses a hardware layer (LAYER_TYPE_HARDWARE) on all API levels except 24, which gets a
        // software layer.
        if (Build.VERSION.SDK_INT >= 29) {
            setLayerType(2, null);
        } else if (Build.VERSION.SDK_INT == 24) {
            setLayerType(1, null);
        } else {
            setLayerType(2, null);
        }
        // The child view must exist before any invalidate call reaches it, and initPaints must run
        // before any drawing or touch handling, since every paint and live path is created there.
        initChildView(context);
        initPaints(context);
    }

    /**
     * Extends the live path of the current tool with a point given in view coordinates, offset
     * already applied. On ACTION_UP it turns the stroke into a CutoutData record. It does nothing
     * until both the bitmap and bitmapRect are set.
     */
    private void handleDrawEvent(MotionEvent motionEvent, float eventX, float eventY) {
        if (this.sourceBitmap != null && this.bitmapRect != null) {
            this.viewMatrix.reset();
            float[] point = {eventX, eventY};
            // With bitmapRect starting at 0,0 the mapped rect's corner stays at the origin, so the
            // mapping is (point - translate) / zoomScale. Example: zoomScale 0.5, translate
            // (30,285), touch (530,540) gives bitmap point (1000,510).
            float inverseScale = 1.0f / this.zoomScale;
            this.viewMatrix.postScale(inverseScale, inverseScale);
            RectF rectF = new RectF();
            this.viewMatrix.mapRect(rectF, this.bitmapRect);
            this.viewMatrix.postTranslate(-rectF.left, -rectF.top);
            this.viewMatrix.mapPoints(point);
            // Touch point converted into source bitmap coordinates
            float bitmapX = point[0] - (this.translateX * inverseScale);
            float bitmapY = point[1] - (this.translateY * inverseScale);
            int mode = this.operateMode;
            // Modes 2 and 3 do not grow the stroke bounding box.
            if (mode != 2 && mode != 3) {
                updateBounds(eventX, eventY);
            }
            int action = motionEvent.getAction();
            // Fresh Path objects per stroke keep the paths stored in earlier records from being
            // changed.
            if (action == 0) {
                this.currentPath = new Path();
                this.scaledStrokePath = new Path();
                int downMode = this.operateMode;
                if (downMode == 3) {
                    this.eraserPath.moveTo(eventX, eventY);
                } else if (downMode == 1) {
                    // A lasso or line stroke leaves the initial state, which also ends the erase
                    // hint in handleTouch.
                    this.isInitialState = false;
                    this.linePath.moveTo(eventX, eventY);
                } else if (downMode == 0) {
                    this.isInitialState = false;
                    this.shutPath.moveTo(eventX, eventY);
                }
                this.currentPath.moveTo(eventX, eventY);
                this.scaledPath.moveTo(bitmapX, bitmapY);
                this.scaledStrokePath.moveTo(bitmapX, bitmapY);
                return;
            }
            // On release, the stroke becomes a record in both lists; only a lasso then starts the
            // asynchronous rebuild.
            if (action == 1) {
                CutoutData cutoutData = new CutoutData();
                if (this.operateMode == 0) {
                    this.shutPath.close();
                    this.currentPath.close();
                    this.scaledStrokePath.close();
                    this.scaledPath.close();
                    // A lasso is filled, not stroked, so its width is fixed at 1 and no bitmap
                    // stroke width is set.
                    cutoutData.setStrokeWidth(1.0f);
                } else {
                    cutoutData.setStrokeWidth(this.strokeWidth);
                    cutoutData.setBitmapStrokeWidth(this.strokeSizeInBitmap);
                }
                cutoutData.setMode(this.operateMode);
                cutoutData.setBlurRadius(this.blurRadius);
                // The live Path objects themselves are stored; they stay intact because the next
                // ACTION_DOWN allocates new ones rather than resetting these.
                cutoutData.setBitmapPath(this.scaledStrokePath);
                cutoutData.setViewPath(this.currentPath);
                cutoutData.setLeft(this.cropLeft);
                cutoutData.setRight(this.cropRight);
                cutoutData.setTop(this.cropTop);
                cutoutData.setBottom(this.cropBottom);
                cutoutData.setEraserMode(this.isEraserMode);
                this.cutoutList.add(cutoutData);
                this.historyList.add(cutoutData);
                this.linePath.reset();
                this.scaledPath.reset();
                this.eraserPath.reset();
                this.shutPath.reset();
                // After an undo, the lists differ in size, and the redo tail is dropped. Example:
                // 5 entries, undo twice, new stroke, cutoutList 4 and historyList 6, so history
                // becomes those 4.
                if (this.historyList.size() != this.cutoutList.size()) {
                    this.historyList.clear();
                    this.historyList.addAll(this.cutoutList);
                }
                int size = this.historyList.size();
                this.lastSize = size;
                this.sequenceType = 2;
                DetailView.CutoutViewListener listener = this.cutoutListener;
                if (listener != null) {
                    // Reports step type 2 with no redo steps left.
                    listener.onStepChanged(2, size, 0);
                }
                // isBusy blocks touch input until LassoTask.onPostExecute clears it.
                if (this.operateMode == 0) {
                    this.isBusy = true;
                    new LassoTask().execute(new String[0]);
                    return;
                } else {
                    this.isBusy = false;
                    return;
                }
            }
            // Only ACTION_MOVE continues; other actions, including ACTION_CANCEL, add nothing.
            if (action != 2) {
                return;
            }
            int moveMode = this.operateMode;
            if (moveMode == 3) {
                this.eraserPath.lineTo(eventX, eventY);
            } else if (moveMode == 1) {
                this.linePath.lineTo(eventX, eventY);
            } else if (moveMode == 0) {
                this.shutPath.lineTo(eventX, eventY);
            }
            // These guards create a path on a move that arrives without a preceding ACTION_DOWN,
            // starting it at the current point.
            if (this.currentPath == null) {
                this.currentPath = new Path();
                this.currentPath.moveTo(eventX, eventY);
                this.currentPath.lineTo(eventX, eventY);
            }
            this.currentPath.lineTo(eventX, eventY);
            if (this.scaledPath == null) {
                this.scaledPath = new Path();
                this.scaledPath.moveTo(bitmapX, bitmapY);
            }
            this.scaledPath.lineTo(bitmapX, bitmapY);
            if (this.scaledStrokePath == null) {
                this.scaledStrokePath = new Path(null);
                this.scaledStrokePath.moveTo(bitmapX, bitmapY);
            }
            this.scaledStrokePath.lineTo(bitmapX, bitmapY);
        }
    }

    /**
     * Fits the bitmap into cropRect with one uniform scale and centers it. Example: cropRect
     * 30..1050 square and bitmap 2040x1020 give zoomScale 0.5, a 1020x510 image and translate
     * (30,285).
     */
    private void fitBitmapToView(boolean force) {
        if (this.sourceBitmap == null) {
            return;
        }
        this.baseMatrix.reset();
        float width = (this.cropRect.width() * 1.0f) / this.sourceBitmap.getWidth();
        this.widthRatio = width;
        float height = (this.cropRect.height() * 1.0f) / this.sourceBitmap.getHeight();
        this.heightRatio = height;
        float minScale = Math.min(width, height);
        this.zoomScale = minScale;
        this.baseMatrix.postScale(minScale, minScale);
        float centerX = this.cropRect.centerX() - (this.bitmapRect.centerX() * this.zoomScale);
        this.translateX = centerX;
        float centerY = this.cropRect.centerY() - (this.bitmapRect.centerY() * this.zoomScale);
        this.translateY = centerY;
        this.baseMatrix.postTranslate(centerX, centerY);
        // The bitmap-space brush width follows the new zoomScale; at zoomScale 0.5, a 30px brush
        // covers 60 bitmap pixels.
        this.strokeSizeInBitmap = (int) (this.strokeWidth / this.zoomScale);
        this.touchX = this.viewWidth / 2;
        this.touchY = this.viewHeight / 2;
        // Inverted box, so the first new stroke point sets every edge.
        this.cropLeft = this.viewWidth;
        this.cropTop = this.viewHeight;
        this.cropRight = 0.0f;
        this.cropBottom = 0.0f;
        invalidate();
    }

    /**
     * Redraws the source into the view-sized previewBitmap through baseMatrix at backgroundAlpha.
     * It does nothing before the view has a size, and the bitmap is allocated only on the first
     * call.
     */
    private void updatePreview(Bitmap bitmap) {
        if (bitmap != null && this.viewWidth > 0 && this.viewHeight > 0) {
            if (this.previewBitmap == null) {
                this.previewBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(this.previewBitmap);
            // The buffer is reused, so old pixels are cleared before redrawing.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Paint paint = new Paint();
            paint.setAlpha(this.backgroundAlpha);
            canvas.drawBitmap(this.sourceBitmap, this.baseMatrix, paint);
            float width = (this.previewBitmap.getWidth() * 1.0f) / this.viewWidth;
            float height = (this.previewBitmap.getHeight() * 1.0f) / this.viewHeight;
            this.previewMatrix.set(this.baseMatrix);
            // setScale replaces the copied matrix entirely. Since previewBitmap is view-sized,
            // both factors are 1, so the preview is drawn unshifted and the base transform lives
            // in its pixels.
            this.previewMatrix.setScale(width, height);
        }
    }

    /**
     * Crops a result to the visible content plus a 10dp margin and returns it as a new ARGB_8888
     * bitmap. It falls back to sourceBitmap for null input or an empty crop region.
     */
    public Bitmap cropBitmap(Bitmap resourceBitmap) {
        int margin = ImageUtils.dpToPx(this.context, 10.0f);
        if (resourceBitmap == null) {
            return this.sourceBitmap;
        }
        int width = resourceBitmap.getWidth();
        int height = resourceBitmap.getHeight();
        // BitmapAlphaBounds.getAlphaBounds is called with 16 and returns the region it finds in
        // resourceBitmap; a zero width or height sends the crop to the stroke-box fallback.
        RectF alphaBounds = BitmapAlphaBounds.getAlphaBounds(resourceBitmap, 16);
        if (alphaBounds.width() == 0.0f || alphaBounds.height() == 0.0f) {
            // Fallback: the stroke bounding box, in view coordinates, is scaled by the ratio of
            // this bitmap's size to the view size.
            RectF rectF = new RectF();
            RectF cropRectFScale = getCropRectFScale();
            float scaleX = (width * 1.0f) / this.viewWidth;
            float scaleY = (height * 1.0f) / this.viewHeight;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY);
            matrix.mapRect(rectF, cropRectFScale);
            alphaBounds = rectF;
        } else {
            float marginF = margin;
            // Example with a 30px margin: bounds (100,200,400,500) become (70,170,430,530) before
            // clamping.
            alphaBounds.set((int) (alphaBounds.left - marginF), (int) (alphaBounds.top - marginF), (int) (alphaBounds.right + marginF), (int) alphaBounds.bottom + margin);
        }
        // The rect is clamped to the bitmap, so the margin cannot reach outside it; a 420px-wide
        // bitmap cuts the right edge above back to 420.
        if (alphaBounds.left < 0.0f) {
            alphaBounds.left = 0.0f;
        }
        if (alphaBounds.top < 0.0f) {
            alphaBounds.top = 0.0f;
        }
        if (alphaBounds.right > width) {
            alphaBounds.right = width;
        }
        if (alphaBounds.bottom > height) {
            alphaBounds.bottom = height;
        }
        if (alphaBounds.width() > 0.0f && alphaBounds.height() > 0.0f) {
            // Crops out the sub-rectangle, then draws it into a fresh ARGB_8888 bitmap so the
            // result always has that config.
            Bitmap croppedBitmap = Bitmap.createBitmap(resourceBitmap, (int) alphaBounds.left, (int) alphaBounds.top, (int) alphaBounds.width(), (int) alphaBounds.height());
            Bitmap outputBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap);
            canvas.drawColor(0);
            canvas.drawBitmap(croppedBitmap, 0.0f, 0.0f, null);
            return outputBitmap;
        }
        return this.sourceBitmap;
    }

    /**
     * Encodes the undo/redo position. 3 means empty history, 2 means at the newest step, 1 means
     * at the start, 0 means in between. Example: 5 entries give 2 at lastSize 5, 1 at 0 and 0 at
     * 3.
     */
    private int getState() {
        int size = this.historyList.size();
        int last = this.lastSize;
        return size == 0 ? 3 : last == size ? 2 : last == 0 ? 1 : 0;
    }

    /**
     * Counts lasso records in the applied list; LassoTask uses it to decide whether the
     * second-newest lasso must be rebuilt.
     */
    private int getShutSize() {
        int count = 0;
        for (CutoutData cutoutData : this.cutoutList) {
            if (cutoutData.getMode() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds the drawing child with MATCH_PARENT in both directions, so it covers the whole view.
     */
    private void initChildView(Context context) {
        this.overlayView = new CanvasView(context);
        addView(this.overlayView, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Builds every paint and live path and reads the sizes and colors from resources; all drawing
     * and touch code assumes this has run.
     */
    private void initPaints(Context context) {
        // Devices below API 28 start with a blur radius of 1 instead of 9.
        if (Build.VERSION.SDK_INT < 28) {
            this.blurRadius = 1.0f;
        } else {
            this.blurRadius = 9.0f;
        }
        this.context = context;
        this.padding = ImageUtils.dpToPx(context, 10.0f);
        Resources resources = context.getResources();
        // The default offset places the drawing point 50dp above the finger.
        float defaultOffset = ImageUtils.dpToPx(context, -50.0f);
        this.offset = defaultOffset;
        this.baseOffset = defaultOffset;
        this.highlightColor = resources.getColor(R.color.cutout_highlight);
        // Flags 3 (ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG) smooth edges and scaled bitmaps on every
        // canvas that uses this filter.
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.cutout_point_size);
        this.pointSize = dimensionPixelSize;
        this.basePointSize = dimensionPixelSize;
        this.shadowColor = getResources().getColor(R.color.cutout_shadow);
        float dpToPx = ImageUtils.dpToPx(context, this.paintSize);
        this.strokeWidth = dpToPx;
        this.circleRadius = dpToPx / 2.0f;
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        this.bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        this.bitmapPaint.setStrokeWidth(this.strokeWidth);
        this.bitmapPaint.setStyle(Paint.Style.STROKE);
        this.bitmapPaint.setColor(-16776961);
        this.strokePaint = new Paint();
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setAlpha(254);
        this.guidePaint = new Paint();
        this.guidePaint.setStrokeJoin(Paint.Join.ROUND);
        this.guidePaint.setStrokeCap(Paint.Cap.ROUND);
        this.guidePaint.setStrokeWidth(2.0f);
        this.guidePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint.setAlpha(125);
        this.guidePaint.setColor(Color.WHITE);
        this.dashStrokeWidth = resources.getDimensionPixelSize(R.dimen.cutout_dash_stroke);
        this.dashedPaint = new Paint();
        this.dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        this.dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        this.dashedPaint.setStrokeWidth(this.dashStrokeWidth);
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setColor(-65536);
        float dash = this.dashLength;
        // Dashes and gaps of equal length, with the phase at half a dash; updateStrokeForZoom
        // rebuilds this effect scaled by zoom.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dash, dash}, dash / 2.0f);
        this.dashEffect = dashPathEffect;
        this.dashedPaint.setPathEffect(dashPathEffect);
        // No xfermode here, so inside the mask layer this paint adds coverage where mode-3 strokes
        // go, which the SRC_IN preview then fills.
        this.maskStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.maskStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.maskStrokePaint.setStyle(Paint.Style.STROKE);
        this.maskStrokePaint.setStrokeWidth(this.strokeWidth);
        this.maskStrokePaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
        // CLEAR removes pixels under mode-1 strokes, both directly over the base image and inside
        // the mask layer.
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskPaint.setStrokeCap(Paint.Cap.ROUND);
        this.maskPaint.setStrokeJoin(Paint.Join.ROUND);
        this.maskPaint.setStyle(Paint.Style.STROKE);
        this.maskPaint.setStrokeWidth(this.strokeWidth);
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.maskPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.blurPaint.setStrokeCap(Paint.Cap.ROUND);
        this.blurPaint.setStrokeJoin(Paint.Join.ROUND);
        this.blurPaint.setStyle(Paint.Style.STROKE);
        this.blurPaint.setStrokeWidth(this.strokeWidth);
        this.blurPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.whitePaint.setColor(Color.WHITE);
        this.whitePaint.setStrokeCap(Paint.Cap.ROUND);
        this.whitePaint.setStrokeJoin(Paint.Join.ROUND);
        this.whitePaint.setStyle(Paint.Style.STROKE);
        this.whitePaint.setStrokeWidth(this.strokeWidth);
        this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserPaint.setStrokeWidth(this.strokeWidth);
        this.eraserPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setColor(context.getResources().getColor(R.color.cutout_circle));
        this.circlePaint.setStrokeCap(Paint.Cap.ROUND);
        this.circlePaint.setStrokeJoin(Paint.Join.ROUND);
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(5.0f);
        this.circlePaint.setAlpha(200);
        float radius = this.shadowRadius;
        // The shadow blur and offset are recomputed per zoom in updateStrokeForZoom.
        this.circlePaint.setShadowLayer(radius, radius, radius, this.shadowColor);
        this.lineColor = context.getResources().getColor(R.color.cutout_highlight);
        int borderWidth = ImageUtils.dpToPx(context, 2.0f);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStrokeJoin(Paint.Join.ROUND);
        this.borderPaint.setStrokeCap(Paint.Cap.ROUND);
        this.borderPaint.setStrokeWidth(borderWidth);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(this.lineColor);
        Bitmap tileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutout_tile);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), tileBitmap);
        this.backgroundDrawable = bitmapDrawable;
        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
        bitmapDrawable.setTileModeXY(tileMode, tileMode);
        this.backgroundDrawable.setDither(true);
        // loupeSize is half the loupe's side in pixels, 50dp, so the square loupe is 100dp wide.
        int loupeHalf = ImageUtils.dpToPx(context, 50.0f);
        this.loupeSize = loupeHalf;
        this.loupeDiameter = loupeHalf * 2;
        this.shaderDrawable = new ShapeDrawable(new RectShape());
        this.shaderDrawable.setBounds(0, 0, this.loupeDiameter, this.loupeDiameter);
        this.loupeMatrix.setScale(1.0f, 1.0f);
        this.linePath = new Path();
        this.eraserPath = new Path();
        this.shutPath = new Path();
        this.scaledPath = new Path();
        // Half the platform touch slop is used as the full threshold; handleTouch halves it again
        // at high zoom.
        int scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 2;
        this.touchSlop = scaledTouchSlop;
        this.touchSlopHalf = scaledTouchSlop;
        this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cursorPaint.setAntiAlias(true);
        this.cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        this.cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        this.cursorPaint.setStrokeWidth(20.0f);
        this.cursorPaint.setColor(-65536);
        this.srcInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Same routing as invalidate(): only the child redraws.
     */
    private void invalidateView() {
        CanvasView canvasView = this.overlayView;
        if (canvasView != null) {
            canvasView.invalidate();
        }
    }

    /**
     * Drops the in-progress stroke without creating a record; scaledStrokePath is null until the
     * first ACTION_DOWN.
     */
    private void resetPaths() {
        this.linePath.reset();
        Path path = this.scaledStrokePath;
        if (path != null) {
            path.reset();
        }
        this.eraserPath.reset();
        this.scaledPath.reset();
        this.shutPath.reset();
    }

    /**
     * Recomputes every on-screen size from its unscaled base divided by scale, so brushes, dashes,
     * blur, offset, the loupe and the shadow look the same at any zoom. Example: at scale 4, a 9px
     * gradient gives blurRadius 2.25.
     */
    private void updateStrokeForZoom() {
        float dpToPx = ImageUtils.dpToPx(this.context, this.basePaintSize);
        float currentScale = this.scale;
        this.strokeWidth = dpToPx / currentScale;
        // The bitmap-space width divides by both zoom factors, so it is always in source pixels.
        this.strokeSizeInBitmap = (int) (dpToPx / this.zoomScale / currentScale);
        this.circleRadius = (dpToPx / 2.0f) / currentScale;
        this.circlePaint.setStrokeWidth(5.0f / currentScale);
        this.offset = this.baseOffset / this.scale;
        float dashWidth = this.dashStrokeWidth / this.scale;
        float dash = this.dashLength / this.scale;
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dash, dash}, dash / 2.0f);
        this.dashEffect = dashPathEffect;
        this.dashedPaint.setPathEffect(dashPathEffect);
        this.dashedPaint.setStrokeWidth(dashWidth);
        this.blurRadius = this.gradientWidth / this.scale;
        this.eraserPaint.setStrokeWidth(this.strokeWidth);
        this.maskStrokePaint.setStrokeWidth(this.strokeWidth);
        DetailView.CutoutViewListener listener = this.cutoutListener;
        if (listener != null) {
            // Listeners learn the new zoom after the sizes are updated.
            listener.onScaleChanged(this.scale);
        }
        float diameter = this.loupeSize * 2;
        // The loupe diameter shrinks with zoom, but drawLoupe only runs at scale 1 or below.
        this.loupeDiameter = (int) (diameter / this.scale);
        this.pointSize = (int) (this.basePointSize / this.scale);
        float radius = this.shadowRadiusBase / this.scale;
        this.shadowRadius = radius;
        this.circlePaint.setShadowLayer(radius, radius, radius, this.shadowColor);
    }

    /**
     * Grows the stroke bounding box to include the point; it relies on the inverted start set by
     * reset and fitBitmapToView.
     */
    private void updateBounds(float pointX, float pointY) {
        this.cropLeft = Math.min(pointX, this.cropLeft);
        this.cropTop = Math.min(pointY, this.cropTop);
        this.cropBottom = Math.max(pointY, this.cropBottom);
        this.cropRight = Math.max(pointX, this.cropRight);
    }

    /**
     * Shifts the scale pivot by the drag and clamps it into the view, deciding by the signs of the
     * new coordinates. Example: width 1000, pivot (990,-20) plus delta (30,0) gives (1000,0).
     */
    private void clampPivot(float deltaX, float deltaY) {
        float pivotX = getPivotX() + deltaX;
        float pivotY = getPivotY() + deltaY;
        if (pivotX < 0.0f && pivotY < 0.0f) {
            pivotY = 0.0f;
            pivotX = 0.0f;
        } else if (pivotX > 0.0f && pivotY < 0.0f) {
            if (pivotX > getWidth()) {
                pivotX = getWidth();
            }
            pivotY = 0.0f;
        } else if (pivotX < 0.0f && pivotY > 0.0f) {
            if (pivotY > getHeight()) {
                pivotY = getHeight();
            }
            pivotX = 0.0f;
        } else {
            if (pivotX > getWidth()) {
                pivotX = getWidth();
            }
            if (pivotY > getHeight()) {
                pivotY = getHeight();
            }
        }
        setPivot(pivotX, pivotY);
    }

    /**
     * Starts ApplyAiMaskTask only while aiStatus is 0. The task reads the isSave field, set
     * through setSave, to choose between composing the result and running nativeApplyAiMask.
     */
    public void applyAiMask(boolean isSave) {
        if (this.aiStatus == 0) {
            new ApplyAiMaskTask().execute(new String[0]);
        }
    }

    /**
     * Crops and saves aiBitmap in the background; nothing happens when aiBitmap is null, and
     * listeners are notified only when isSave is set.
     */
    public void startSaveTask() {
        new SaveTask().execute(new String[0]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int size2 = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(size, size2 <= 0 ? size : size2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        int inset = this.padding;
        this.cropRect.set(inset, inset, w - inset, h - inset);
        // Covers a bitmap set before layout; setBitmap clears isNeedInit, so this fit runs at most
        // once per bitmap set that way.
        if (this.sourceBitmap != null && this.isNeedInit) {
            this.isNeedInit = false;
            this.bitmapRect = new RectF(0.0f, 0.0f, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
            fitBitmapToView(true);
            updatePreview(this.sourceBitmap);
        }
    }

    /**
     * Background crop-and-save of aiBitmap; the result goes to the listener on the main thread
     * according to saveType.
     */
    class SaveTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            if (MyAiCutoutView.this.aiBitmap != null) {
                MyAiCutoutView myAiCutoutView = MyAiCutoutView.this;
                // The crop runs on aiBitmap in its own pixel space; resultBitmap and savedPath are
                // written from the worker thread.
                myAiCutoutView.resultBitmap = myAiCutoutView.cropBitmap(myAiCutoutView.aiBitmap);
                myAiCutoutView.savedPath = ImageUtils.saveBitmap(myAiCutoutView.context, myAiCutoutView.resultBitmap, myAiCutoutView.saveName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing is reported unless the save flag is set; saveType 0 and 1 report resultPath,
            // which this task does not assign.
            if (MyAiCutoutView.this.isSave) {
                MyAiCutoutView myAiCutoutView = MyAiCutoutView.this;
                DetailView.CutoutViewListener listener = myAiCutoutView.cutoutListener;
                if (listener != null) {
                    int type = myAiCutoutView.saveType;
                    if (type == 0) {
                        listener.onCutoutResult(myAiCutoutView.resultBitmap, myAiCutoutView.resultPath);
                    } else if (type == 4) {
                        listener.onCutoutBitmaps(myAiCutoutView.resultBitmap, myAiCutoutView.resultBitmap);
                    } else if (type == 1) {
                        listener.onCutoutResult(myAiCutoutView.resultBitmap, myAiCutoutView.resultPath);
                    } else if (type == 3) {
                        listener.onCutoutSaved(myAiCutoutView.resultBitmap, myAiCutoutView.savedPath);
                    }
                    // onCutoutFinished follows every save report, after the type-specific
                    // callback.
                    myAiCutoutView.cutoutListener.onCutoutFinished(myAiCutoutView.isSave);
                }
            }
        }
    }

    /**
     * Either composes the final cutout for saving or runs nativeApplyAiMask, depending on isSave.
     * onPostExecute always resets aiStatus and notifies the listener.
     */
    class ApplyAiMaskTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPostExecute(Integer num) {
            super.onPostExecute(num);
            DetailView.CutoutViewListener listener;
            // Resetting to 0 lets applyAiMask and LassoTask run again whatever nativeApplyAiMask
            // returned.
            MyAiCutoutView.this.aiStatus = 0;
            if (MyAiCutoutView.this.isSave && (listener = MyAiCutoutView.this.cutoutListener) != null) {
                MyAiCutoutView myAiCutoutView = MyAiCutoutView.this;
                if (myAiCutoutView.saveType == 0) {
                    listener.onCutoutResult(myAiCutoutView.resultBitmap, myAiCutoutView.resultPath);
                } else if (myAiCutoutView.saveType == 4) {
                    listener.onCutoutBitmaps(myAiCutoutView.resultBitmap, myAiCutoutView.resultBitmap);
                } else if (myAiCutoutView.saveType == 1) {
                    listener.onCutoutResult(myAiCutoutView.resultBitmap, myAiCutoutView.resultPath);
                } else if (myAiCutoutView.saveType == 3) {
                    listener.onCutoutSaved(myAiCutoutView.resultBitmap, myAiCutoutView.savedPath);
                }
            }
            MyAiCutoutView.this.invalidate();
            // onCutoutFinished is called whenever a listener is set, even when nothing was saved.
            DetailView.CutoutViewListener finishListener = MyAiCutoutView.this.cutoutListener;
            if (finishListener != null) {
                finishListener.onCutoutFinished(MyAiCutoutView.this.isSave);
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            if (MyAiCutoutView.this.sourceBitmap == null) {
                return Integer.valueOf(MyAiCutoutView.this.aiStatus);
            }
            // Save path: builds a view-sized image of the base with every record applied, then
            // turns it into resultBitmap according to saveType.
            if (MyAiCutoutView.this.isSave) {
                Bitmap outputBitmap = Bitmap.createBitmap(MyAiCutoutView.this.viewWidth, MyAiCutoutView.this.viewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outputBitmap);
                canvas.drawColor(0);
                canvas.setDrawFilter(MyAiCutoutView.this.drawFilter);
                Bitmap baseBitmap;
                // Same base priority as on screen, lassoBitmap first, with sourceBitmap as the
                // last fallback.
                if (MyAiCutoutView.this.useAi && MyAiCutoutView.this.aiBitmap != null) {
                    if (MyAiCutoutView.this.lassoBitmap != null) {
                        baseBitmap = MyAiCutoutView.this.lassoBitmap;
                    } else {
                        baseBitmap = MyAiCutoutView.this.aiBitmap;
                    }
                } else if (MyAiCutoutView.this.lassoBitmap != null) {
                    baseBitmap = MyAiCutoutView.this.lassoBitmap;
                } else {
                    baseBitmap = MyAiCutoutView.this.sourceBitmap;
                }
                if (baseBitmap == null) {
                    baseBitmap = MyAiCutoutView.this.sourceBitmap;
                }
                // A mutable copy is needed because mode-1 strokes are cleared from it in bitmap
                // space; it is recycled at the end.
                Bitmap workingBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
                MyAiCutoutView.this.drawCanvas = new Canvas(workingBitmap);
                // A copy of maskPaint, so per-record changes on the worker thread do not touch the
                // paint used for on-screen drawing.
                Paint saveMaskPaint = new Paint(MyAiCutoutView.this.maskPaint);
                for (CutoutData cutoutData : new ArrayList<>(MyAiCutoutView.this.cutoutList)) {
                    saveMaskPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getBlurRadius(), BlurMaskFilter.Blur.NORMAL));
                    int strokeType = cutoutData.getMode();
                    // Bitmap-space width and path are used here because this canvas is in source
                    // pixels, not view pixels.
                    saveMaskPaint.setStrokeWidth(cutoutData.getBitmapStrokeWidth());
                    if (strokeType == 1) {
                        saveMaskPaint.setStyle(Paint.Style.STROKE);
                        MyAiCutoutView.this.drawCanvas.drawPath(cutoutData.getBitmapPath(), saveMaskPaint);
                    }
                }
                // The cleared base is drawn into view space through baseMatrix, matching the
                // on-screen layout.
                canvas.drawBitmap(workingBitmap, MyAiCutoutView.this.baseMatrix, MyAiCutoutView.this.bitmapPaint);
                // The mask layer is rebuilt in view coordinates, and the preview fills the restore
                // strokes, as in drawContent.
                int layerCount = MyAiCutoutView.this.saveMaskLayer(canvas);
                if (MyAiCutoutView.this.previewBitmap != null) {
                    canvas.drawBitmap(MyAiCutoutView.this.previewBitmap, MyAiCutoutView.this.previewMatrix, MyAiCutoutView.this.srcInPaint);
                }
                canvas.restoreToCount(layerCount);
                if (MyAiCutoutView.this.isSave) {
                    MyAiCutoutView myAiCutoutView = MyAiCutoutView.this;
                    // With no records, the unedited base is used: aiBitmap when enabled, otherwise
                    // sourceBitmap; saveType 1 saves sourceBitmap.
                    if (!myAiCutoutView.hasCutouts()) {
                        if (myAiCutoutView.useAi && myAiCutoutView.aiBitmap != null) {
                            myAiCutoutView.resultBitmap = myAiCutoutView.aiBitmap;
                        } else {
                            myAiCutoutView.resultBitmap = myAiCutoutView.sourceBitmap;
                        }
                        if (myAiCutoutView.saveType != 4) {
                            if (myAiCutoutView.saveType == 1) {
                                myAiCutoutView.resultPath = ImageUtils.saveBitmap(myAiCutoutView.context, myAiCutoutView.sourceBitmap, myAiCutoutView.saveName);
                            } else if (myAiCutoutView.saveType == 3) {
                                myAiCutoutView.savedPath = ImageUtils.saveBitmap(myAiCutoutView.context, myAiCutoutView.resultBitmap, myAiCutoutView.saveName);
                            }
                        }
                    } else if (myAiCutoutView.saveType == 4) {
                        // saveType 4 crops to content without saving; 3 crops and saves; 1 cuts to
                        // the image area and saves; 0 cuts to the image area without saving.
                        myAiCutoutView.resultBitmap = myAiCutoutView.cropBitmap(outputBitmap);
                    } else if (myAiCutoutView.saveType == 1) {
                        myAiCutoutView.resultBitmap = myAiCutoutView.buildMaskBitmap(outputBitmap);
                        myAiCutoutView.resultPath = ImageUtils.saveBitmap(myAiCutoutView.context, myAiCutoutView.resultBitmap, myAiCutoutView.saveName);
                    } else if (myAiCutoutView.saveType == 3) {
                        myAiCutoutView.resultBitmap = myAiCutoutView.cropBitmap(outputBitmap);
                        myAiCutoutView.savedPath = ImageUtils.saveBitmap(myAiCutoutView.context, myAiCutoutView.resultBitmap, myAiCutoutView.saveName);
                    } else if (myAiCutoutView.saveType == 0) {
                        myAiCutoutView.resultBitmap = myAiCutoutView.buildMaskBitmap(outputBitmap);
                    }
                }
                // Only the temporary working copy is recycled; outputBitmap may be referenced by
                // resultBitmap.
                if (workingBitmap != null && !workingBitmap.isRecycled()) {
                    workingBitmap.recycle();
                }
            } else {
                MyAiCutoutView myAiCutoutView = MyAiCutoutView.this;
                // The mask step runs on a fresh copy of the source, and its status is kept in
                // aiStatus.
                myAiCutoutView.maskCopyBitmap = myAiCutoutView.sourceBitmap.copy(myAiCutoutView.sourceBitmap.getConfig(), true);
                myAiCutoutView.aiStatus = myAiCutoutView.nativeApplyAiMask(myAiCutoutView.maskCopyBitmap, myAiCutoutView.aiBitmap, myAiCutoutView.sourceBitmap.getWidth(), myAiCutoutView.sourceBitmap.getHeight());
            }
            return Integer.valueOf(MyAiCutoutView.this.aiStatus);
        }
    }

    /**
     * Rebuilds lassoBitmap from the lasso records off the main thread; it starts after undo, redo,
     * restore and each committed lasso, and clears isBusy when done.
     */
    class LassoTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A status of 1 is reset to 0 here so later tasks can run; other non-zero values stay.
            if (MyAiCutoutView.this.aiStatus == 1) {
                MyAiCutoutView.this.aiStatus = 0;
            }
            // The old result is recycled before the new one replaces it; a null result leaves
            // lassoBitmap null, so display falls back to aiBitmap or sourceBitmap.
            if (MyAiCutoutView.this.lassoBitmap != null && !MyAiCutoutView.this.lassoBitmap.isRecycled()) {
                MyAiCutoutView.this.lassoBitmap.recycle();
            }
            MyAiCutoutView.this.lassoBitmap = bitmap;
            MyAiCutoutView.this.isChangeAi = true;
            // Releases the touch and undo/redo lock set by whoever started the task.
            MyAiCutoutView.this.isBusy = false;
            MyAiCutoutView.this.invalidate();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Nothing is done, and null is returned, while aiStatus is non-zero or no source
            // exists.
            if (MyAiCutoutView.this.aiStatus == 0 && MyAiCutoutView.this.sourceBitmap != null) {
                // Called for its side effect on needLasso as well as for the newest lasso rendered
                // into a base copy.
                Bitmap shutBitmap = MyAiCutoutView.this.renderShutBitmap(1);
                // No lasso records remain, for example after undoing every lasso, so the result is
                // null.
                if (!MyAiCutoutView.this.needLasso) {
                    return null;
                }
                MyAiCutoutView.this.needLasso = false;
                MyAiCutoutView myAiCutoutView = MyAiCutoutView.this;
                // With lassoBitmap null (after undo, reset or restore), the second-newest lasso is
                // rendered into an intermediate bitmap and passed to nativeLasso with the base
                // bitmap. Then that bitmap is passed together with the newest lasso. Lassos older
                // than the second are not rendered here.
                if (myAiCutoutView.lassoBitmap == null) {
                    if (myAiCutoutView.getShutSize() > 1) {
                        // This intermediate bitmap stays local to the task and is recycled once
                        // the newest lasso has been applied on top of it.
                        Bitmap previousBitmap = myAiCutoutView.renderShutBitmap(2);
                        if (myAiCutoutView.useAi && myAiCutoutView.aiBitmap != null) {
                            myAiCutoutView.aiStatus = myAiCutoutView.nativeLasso(myAiCutoutView.aiBitmap, previousBitmap, myAiCutoutView.aiBitmap.getWidth(), myAiCutoutView.aiBitmap.getHeight());
                        } else {
                            myAiCutoutView.aiStatus = myAiCutoutView.nativeLasso(myAiCutoutView.sourceBitmap, previousBitmap, myAiCutoutView.sourceBitmap.getWidth(), myAiCutoutView.sourceBitmap.getHeight());
                        }
                        myAiCutoutView.aiStatus = myAiCutoutView.nativeLasso(previousBitmap, shutBitmap, shutBitmap.getWidth(), shutBitmap.getHeight());
                        previousBitmap.recycle();
                    } else if (myAiCutoutView.useAi && myAiCutoutView.aiBitmap != null) {
                        myAiCutoutView.aiStatus = myAiCutoutView.nativeLasso(myAiCutoutView.aiBitmap, shutBitmap, myAiCutoutView.aiBitmap.getWidth(), myAiCutoutView.aiBitmap.getHeight());
                    } else {
                        myAiCutoutView.aiStatus = myAiCutoutView.nativeLasso(myAiCutoutView.sourceBitmap, shutBitmap, myAiCutoutView.sourceBitmap.getWidth(), myAiCutoutView.sourceBitmap.getHeight());
                    }
                } else {
                    // An earlier result exists, so only the newest lasso is applied on top of it.
                    myAiCutoutView.aiStatus = myAiCutoutView.nativeLasso(myAiCutoutView.lassoBitmap, shutBitmap, shutBitmap.getWidth(), shutBitmap.getHeight());
                }
                return shutBitmap;
            }
            return null;
        }
    }

    /**
     * Cuts the view-sized render down to the displayed image rectangle: the output has the
     * bitmap's on-screen size and is shifted by the fit translation. Example: zoomScale 0.5 and
     * translate (30,285) give a 1020x510 output.
     */
    private Bitmap buildMaskBitmap(Bitmap bitmap) {
        if (this.sourceBitmap == null) {
            return null;
        }
        Bitmap outputBitmap = Bitmap.createBitmap((int) (this.sourceBitmap.getWidth() * this.zoomScale), (int) (this.sourceBitmap.getHeight() * this.zoomScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawColor(0);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-this.translateX, -this.translateY);
        canvas.drawBitmap(bitmap, matrix, null);
        return outputBitmap;
    }

    /**
     * Central touch handler. It refuses input while busy, shows a hint instead of erasing in the
     * initial state, and in draw mode separates taps, double taps, single-finger strokes and
     * two-finger pinch and pan.
     */
    private boolean handleTouch(MotionEvent event) {
        // Returning false while a LassoTask runs drops the whole gesture.
        if (this.isBusy) {
            return false;
        }
        // Erasing before anything was cut out only shows a hint
        if (this.operateMode == 3 && this.isInitialState && !this.useAi && event.getPointerCount() == 1 && !this.isMultiTouch) {
            if (!this.isToastShown) {
                this.isToastShown = true;
                this.lastToastTime = System.currentTimeMillis();
                Toast.makeText(this.context, this.context.getResources().getString(R.string.cutout_erase_hint), Toast.LENGTH_SHORT).show();
            }
            // The hint can show again only after a release more than 500ms after it was shown.
            if (event.getAction() == 1 && System.currentTimeMillis() - this.lastToastTime > 500L) {
                this.isToastShown = false;
            }
            return true;
        }
        if (this.drawMode && this.sourceBitmap != null) {
            // Works on a copy of the event, recycled before returning.
            MotionEvent touchEvent = MotionEvent.obtain(event);
            // ACTION_MASK removes the pointer index, so the second finger's down and up arrive as
            // 5 and 6.
            int action = touchEvent.getAction() & MotionEvent.ACTION_MASK;
            if (action == 0) {
                this.touchUp = false;
                this.isMoved = false;
                this.currentPath = new Path();
                this.scaledStrokePath = new Path();
                this.downX = touchEvent.getX();
                // The offset is added to every Y, so the drawing point sits away from the finger.
                this.downY = touchEvent.getY() + this.offset;
                // A down within 500ms of the last recorded tap counts as the second tap of a
                // double tap.
                this.isDoubleTap = System.currentTimeMillis() - this.lastTapTime < 500L;
                float startX = this.downX;
                this.touchX = startX;
                this.lastTouchX = startX;
                float startY = this.downY;
                this.touchY = startY;
                this.lastTouchY = startY;
                handleDrawEvent(touchEvent, startX, startY);
                invalidateView();
            } else if (action == 1 || action == 3) {
                this.showPoint = false;
                if (System.currentTimeMillis() - this.lastToastTime > 500L) {
                    this.isToastShown = false;
                }
                float upX = touchEvent.getX();
                float upY = touchEvent.getY() + this.offset;
                float distanceX = Math.abs(upX - this.downX);
                float distanceY = Math.abs(upY - this.downY);
                // A release within 2px of the down point with no move is a tap, which is
                // remembered for double-tap detection.
                if (distanceX < 2.0f && distanceY < 2.0f && !this.isMoved) {
                    this.lastTapTime = System.currentTimeMillis();
                    // A double tap while zoomed in resets the zoom
                    if (this.isDoubleTap && this.scale > 1.0f) {
                        this.isDoubleTap = false;
                        this.scale = 1.0f;
                        setScale(1.0f);
                        setPivot(getWidth() / 2, getHeight() / 2);
                        updateStrokeForZoom();
                    }
                }
                this.touchUp = true;
                // A single-finger stroke was in progress; it is either committed through
                // handleDrawEvent with the up event or dropped.
                if (this.isPinchPending) {
                    this.isPinchPending = false;
                    if (distanceX < 7.0f) {
                        int verticalCompare = distanceY < 7.0f ? -1 : distanceY == 7.0f ? 0 : 1;
                    }
                    // Above scale 7 a stroke is dropped only when the release is within 2px of the
                    // down point; otherwise it is dropped unless the slop was passed. Lasso
                    // strokes that saw a second finger are always dropped.
                    boolean discard = this.scale > 7.0f ? distanceX < 2.0f && distanceY < 2.0f : !this.isPanning;
                    if ((this.isMultiTouch && this.operateMode == 0) || discard || !this.isPanning) {
                        resetPaths();
                    } else {
                        handleDrawEvent(touchEvent, upX, upY);
                    }
                }
                this.isMoved = false;
                this.isPanning = false;
                invalidateView();
                // After a pinch, sizes are recomputed once for the final zoom.
                if (this.isMultiTouch) {
                    updateStrokeForZoom();
                }
                this.isMultiTouch = false;
            } else if (action == 2) {
                this.touchX = touchEvent.getX();
                this.touchY = touchEvent.getY() + this.offset;
                float moveX = this.touchX - this.lastTouchX;
                float moveY = this.touchY - this.lastTouchY;
                this.isMoved = Math.abs(moveX) > 0.1f || Math.abs(moveY) > 0.1f;
                // Two-finger move: it pans the pivot when zoomed in and adjusts the zoom from the
                // spacing change.
                if (touchEvent.getPointerCount() == 2 && this.isMoved) {
                    float firstX = touchEvent.getX(0);
                    float secondX = touchEvent.getX(1);
                    float firstY = touchEvent.getY(0);
                    float secondY = touchEvent.getY(1);
                    double firstDeltaX = firstX - this.pointerX0;
                    double secondDeltaX = secondX - this.pointerX1;
                    double firstDeltaY = firstY - this.pointerY0;
                    double secondDeltaY = secondY - this.pointerY1;
                    if (this.scale > 1.0f) {
                        // Pans by the negated average displacement of both fingers from where they
                        // were when the second finger went down.
                        clampPivot(-(float) (firstDeltaX / 2.0 + secondDeltaX / 2.0), -(float) (firstDeltaY / 2.0 + secondDeltaY / 2.0));
                    }
                    this.isMultiTouch = true;
                    this.currentSpacing = getPointerSpacing(touchEvent);
                    // Example: width 1080, start spacing 300 and current 480 give (180 * 3) / 1080
                    // = 0.5 added to scale on this move event, then clamped between 1 and 8.
                    double spacingDelta = (this.currentSpacing - this.startSpacing) * 3.0;
                    float newScale = (float) (this.scale + spacingDelta / getWidth());
                    this.scale = newScale;
                    if (newScale <= 1.0f) {
                        this.scale = 1.0f;
                    } else if (newScale >= 8.0f) {
                        this.scale = 8.0f;
                    }
                    setScale(this.scale);
                    invalidateView();
                } else if (this.isMoved && !this.isMultiTouch) {
                    float distanceX = Math.abs(this.touchX - this.downX);
                    float distanceY = Math.abs(this.touchY - this.downY);
                    // The stroke only counts once it passes a zoom-dependent slop
                    if (!this.isPanning) {
                        float currentScale = this.scale;
                        // Example: with a platform slop of 16, touchSlop is 8; at scale 4 a 5px
                        // drag counts, while at scale 2 it needs more than 8px.
                        if (currentScale >= 7.5f) {
                            this.isPanning = distanceX > 0.0f || distanceY > 0.0f;
                        } else if (currentScale > 6.0f) {
                            this.isPanning = distanceX > this.touchSlop / 2 || distanceY > this.touchSlop / 2;
                        } else if (currentScale > 3.0f) {
                            this.isPanning = distanceX > this.touchSlop / 2 || distanceY > this.touchSlop / 2;
                        } else {
                            this.isPanning = distanceX > this.touchSlop || distanceY > this.touchSlop;
                        }
                    }
                    // Points go to the stroke before the slop is passed too; the release decides
                    // whether the stroke is kept.
                    this.isPinchPending = true;
                    handleDrawEvent(touchEvent, this.touchX, this.touchY);
                    invalidateView();
                }
                this.lastTouchX = this.touchX;
                this.lastTouchY = this.touchY;
            } else if (action == 5) {
                this.isMultiTouch = true;
                if (touchEvent.getPointerCount() == 2) {
                    this.pointerX0 = touchEvent.getX(0);
                    this.pointerY0 = touchEvent.getY(0);
                    this.pointerX1 = touchEvent.getX(1);
                    this.pointerY1 = touchEvent.getY(1);
                    this.startSpacing = getPointerSpacing(touchEvent);
                    // A second finger during a stroke that never passed the slop drops that
                    // stroke.
                    if (!this.isPanning) {
                        resetPaths();
                    }
                }
            } else if (action == 6 && touchEvent.getPointerCount() == 2) {
                float firstX = touchEvent.getX(0);
                float firstY = touchEvent.getY(0);
                double deltaX = firstX - this.pointerX0;
                double deltaY = firstY - this.pointerY0;
                // The first finger moved less than 50px in both directions since the second finger
                // went down.
                this.isTap = Math.abs(deltaX) < 50.0d && Math.abs(deltaY) < 50.0d;
                if (!this.isPanning && this.isTap) {
                    resetPaths();
                }
                this.pointerX0 = 0.0f;
                this.pointerY0 = 0.0f;
                this.pointerX1 = 0.0f;
                this.pointerY1 = 0.0f;
                // A lasso in progress is dropped when a finger lifts during a two-finger gesture.
                if (this.operateMode == 0) {
                    this.shutPath.reset();
                }
            }
            touchEvent.recycle();
            return true;
        }
        // Outside draw mode the superclass handles the event.
        return super.onTouchEvent(event);
    }

    /**
     * Paints one frame: the base image with mode-1 strokes cleared, an optional faint source
     * overlay, then a layer where restore strokes show the preview, and finally the live lasso
     * outline.
     */
    private void drawContent(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, this.baseMatrix, this.bitmapPaint);
        canvas.save();
        // Clears mode-1 records straight out of the base image already on the canvas.
        for (CutoutData cutoutData : this.cutoutList) {
            this.maskPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getBlurRadius(), BlurMaskFilter.Blur.NORMAL));
            this.maskPaint.setStrokeWidth(cutoutData.getStrokeWidth());
            if (cutoutData.getMode() == 1) {
                canvas.drawPath(cutoutData.getViewPath(), this.maskPaint);
            }
        }
        // The live mode-1 stroke is cleared immediately, before it becomes a record.
        if (!this.touchUp && this.operateMode != 3) {
            this.maskPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
            if (this.operateMode == 1) {
                this.maskPaint.setStrokeWidth(this.strokeWidth);
                canvas.drawPath(this.linePath, this.maskPaint);
            }
        }
        canvas.restore();
        // Eraser mode shows the whole source faintly under the result, except while saving.
        if (this.isEraserMode && !this.isSave) {
            this.bitmapPaint.setAlpha(100);
            canvas.drawBitmap(this.sourceBitmap, this.baseMatrix, this.bitmapPaint);
            this.bitmapPaint.setAlpha(255);
        }
        // Inside the layer, mode-3 strokes add coverage and mode-1 strokes remove it; the SRC_IN
        // preview then shows source pixels only where coverage remains.
        int layerCount = saveMaskLayer(canvas);
        drawEraserPreview(canvas);
        Bitmap preview = this.previewBitmap;
        if (preview != null) {
            canvas.drawBitmap(preview, this.previewMatrix, this.srcInPaint);
        }
        canvas.restoreToCount(layerCount);
        // The dashed outline is drawn after the layer is restored, so it is not masked.
        if (this.operateMode == 0 && !this.touchUp) {
            canvas.drawPath(this.shutPath, this.dashedPaint);
        }
    }

    /**
     * Draws a square loupe of the content around the touch point in a corner of the view. It is
     * rebuilt from a blank copy of loupeBitmap on every frame and drawn through a BitmapShader.
     */
    private void drawLoupe(Canvas canvas) {
        if (this.loupeBitmap == null && this.sourceBitmap != null) {
            float widthScale = (this.cropRect.width() * 1.0f) / this.sourceBitmap.getWidth();
            float heightScale = (this.cropRect.height() * 1.0f) / this.sourceBitmap.getHeight();
            this.scaleMatrix.postScale(widthScale, heightScale);
            this.loupeBitmap = Bitmap.createBitmap((int) this.cropRect.width(), (int) this.cropRect.height(), Bitmap.Config.ARGB_4444);
        }
        // loupeBitmap stays blank; each frame draws into a copy, which is recycled at the end.
        Bitmap bitmapCopy = this.loupeBitmap.copy(this.loupeBitmap.getConfig(), true);
        int width = bitmapCopy.getWidth();
        int height = bitmapCopy.getHeight();
        Canvas loupeCanvas = new Canvas(bitmapCopy);
        if (this.useAi && this.aiBitmap != null) {
            if (this.lassoBitmap != null) {
                loupeCanvas.drawBitmap(this.lassoBitmap, this.baseMatrix, this.bitmapPaint);
            } else {
                loupeCanvas.drawBitmap(this.aiBitmap, this.baseMatrix, this.bitmapPaint);
            }
        } else {
            if (this.lassoBitmap != null) {
                loupeCanvas.drawBitmap(this.lassoBitmap, this.baseMatrix, this.bitmapPaint);
            } else {
                loupeCanvas.drawBitmap(this.sourceBitmap, this.baseMatrix, this.bitmapPaint);
            }
        }
        if (this.operateMode == 0) {
            loupeCanvas.drawPath(this.shutPath, this.dashedPaint);
        }
        // The cursor circle is part of the loupe content, so it appears at the loupe center.
        loupeCanvas.drawCircle(this.touchX, this.touchY, this.circleRadius, this.circlePaint);
        this.bitmapShader = new BitmapShader(bitmapCopy, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.shaderDrawable.getPaint().setShader(this.bitmapShader);
        float pointX = this.touchX;
        float pointY = this.touchY;
        // Example: loupeSize 150, touch (400,500) in a 1020-wide bitmap gives translate
        // (-250,-350), putting the point at (150,150), the loupe center. At (100,500) the x shift
        // stays 0.
        int half = this.loupeSize;
        // Center the magnified area on the touch point, clamped at the edges
        if (pointX > half && pointX < width - half && pointY > half && pointY < height - half) {
            this.loupeMatrix.setTranslate(half - pointX, half - pointY);
        } else if (pointX < half && pointY < half) {
            this.loupeMatrix.setTranslate(0.0f, 0.0f);
        } else if (pointX < half && pointY > height - half) {
            this.loupeMatrix.setTranslate(0.0f, this.loupeDiameter - height);
        } else if (pointX > width - half && pointY < half) {
            this.loupeMatrix.setTranslate(this.loupeDiameter - width, 0.0f);
        } else if (pointX > width - half && pointY > height - half) {
            int diameter = this.loupeDiameter;
            this.loupeMatrix.setTranslate(diameter - width, diameter - height);
        } else if (pointX < half) {
            this.loupeMatrix.setTranslate(0.0f, half - pointY * 1.0f);
        } else if (pointY < half) {
            this.loupeMatrix.setTranslate(half - pointX * 1.0f, 0.0f);
        } else if (pointY > height - half) {
            this.loupeMatrix.setTranslate(half - pointX * 1.0f, this.loupeDiameter - height);
        } else if (pointX > width - half) {
            this.loupeMatrix.setTranslate(this.loupeDiameter - width, half - pointY * 1.0f);
        }
        int diameter = this.loupeDiameter;
        // Move the loupe away from the corner the finger is in
        if (this.touchX < diameter && this.touchY < diameter) {
            this.loupeOnLeft = true;
        } else if (this.touchX > width - diameter && this.touchY < diameter) {
            this.loupeOnLeft = false;
        }
        // The frame is drawn as a 5px white stroke at the same place as the loupe content.
        if (this.loupeOnLeft) {
            this.shaderDrawable.setBounds(width - diameter, 0, width, diameter);
        } else {
            this.shaderDrawable.setBounds(0, 0, diameter, diameter);
        }
        // The shader matrix is set after the bounds, so the centered content lines up with the
        // loupe's position.
        this.shaderDrawable.getPaint().getShader().setLocalMatrix(this.loupeMatrix);
        this.shaderDrawable.draw(canvas);
        this.bitmapPaint.setColor(Color.WHITE);
        this.bitmapPaint.setStyle(Paint.Style.STROKE);
        this.bitmapPaint.setStrokeWidth(5.0f);
        if (this.loupeOnLeft) {
            int frameSize = this.loupeDiameter;
            canvas.drawRect(width - frameSize, 0.0f, width, frameSize, this.bitmapPaint);
        } else {
            int frameSize = this.loupeDiameter;
            canvas.drawRect(0.0f, 0.0f, frameSize, frameSize, this.bitmapPaint);
        }
        if (!bitmapCopy.isRecycled()) {
            bitmapCopy.recycle();
        }
    }

    /**
     * Draws the live mode-3 or mode-1 stroke inside the mask layer while the finger is down, so
     * restore and clear take effect before the stroke is recorded.
     */
    private void drawEraserPreview(Canvas canvas) {
        canvas.save();
        if (!this.touchUp) {
            int mode = this.operateMode;
            if (mode == 3) {
                this.maskStrokePaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
                this.maskStrokePaint.setStyle(Paint.Style.STROKE);
                this.maskStrokePaint.setStrokeWidth(this.strokeWidth);
                canvas.drawPath(this.eraserPath, this.maskStrokePaint);
            } else if (mode == 1) {
                this.maskPaint.setStrokeWidth(this.strokeWidth);
                canvas.drawPath(this.linePath, this.maskPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Opens a view-sized offscreen layer and draws every restore and clear record into it. The
     * returned count must be passed to restoreToCount after the preview is drawn.
     */
    private int saveMaskLayer(Canvas canvas) {
        // Flag 31 is ALL_SAVE_FLAG, saving the full canvas state with the layer.
        int saveCount = canvas.saveLayer(new RectF(0.0f, 0.0f, this.viewWidth, this.viewHeight), null, 31);
        for (CutoutData cutoutData : this.cutoutList) {
            int strokeType = cutoutData.getMode();
            if (strokeType == 3) {
                this.maskStrokePaint.setStyle(Paint.Style.STROKE);
                this.maskStrokePaint.setMaskFilter(new BlurMaskFilter(cutoutData.getBlurRadius(), BlurMaskFilter.Blur.NORMAL));
                this.maskStrokePaint.setStrokeWidth(cutoutData.getStrokeWidth());
                canvas.drawPath(cutoutData.getViewPath(), this.maskStrokePaint);
            } else if (strokeType == 1) {
                this.maskPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getBlurRadius(), BlurMaskFilter.Blur.NORMAL));
                this.maskPaint.setStrokeWidth(cutoutData.getStrokeWidth());
                canvas.drawPath(cutoutData.getViewPath(), this.maskPaint);
            }
        }
        return saveCount;
    }

    /**
     * Marks the finger with a circle of the brush size and the drawing point with a filled dot;
     * with no offset both points coincide, so only the circle is drawn.
     */
    private void drawShowPoint(Canvas canvas) {
        if (this.showPoint) {
            if (this.offset != 0.0f) {
                this.circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(this.touchX, this.touchY, this.pointSize, this.circlePaint);
            }
            this.circlePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(this.touchX, this.touchY - this.offset, this.circleRadius, this.circlePaint);
        }
    }

    /**
     * Full-size child that paints the editor. The container forwards all invalidation to it and
     * reads all of its state.
     */
    private class CanvasView extends View {
        public CanvasView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            MyAiCutoutView.this.lastDrawTime = System.currentTimeMillis();
            canvas.setDrawFilter(MyAiCutoutView.this.drawFilter);
            try {
                // Nothing is drawn before a source bitmap exists and the view has a width;
                // exceptions during drawing are caught, so onDraw itself does not throw.
                if (MyAiCutoutView.this.sourceBitmap != null && MyAiCutoutView.this.viewWidth > 0) {
                    if (MyAiCutoutView.this.useAi && MyAiCutoutView.this.aiBitmap != null) {
                        if (MyAiCutoutView.this.lassoBitmap != null) {
                            MyAiCutoutView.this.drawContent(canvas, MyAiCutoutView.this.lassoBitmap);
                        } else {
                            MyAiCutoutView.this.drawContent(canvas, MyAiCutoutView.this.aiBitmap);
                        }
                    } else {
                        if (MyAiCutoutView.this.lassoBitmap != null) {
                            MyAiCutoutView.this.drawContent(canvas, MyAiCutoutView.this.lassoBitmap);
                        } else {
                            MyAiCutoutView.this.drawContent(canvas, MyAiCutoutView.this.sourceBitmap);
                        }
                    }
                    MyAiCutoutView.this.drawShowPoint(canvas);
                    // While a single finger is down, a circle marks the drawing point; in lasso
                    // mode at no zoom the loupe is added.
                    if (!MyAiCutoutView.this.touchUp && !MyAiCutoutView.this.isMultiTouch) {
                        canvas.drawCircle(MyAiCutoutView.this.touchX, MyAiCutoutView.this.touchY, MyAiCutoutView.this.circleRadius, MyAiCutoutView.this.circlePaint);
                        if (MyAiCutoutView.this.operateMode == 0 && MyAiCutoutView.this.scale <= 1.0f) {
                            MyAiCutoutView.this.drawLoupe(canvas);
                        }
                    }
                }
            } catch (Exception unused) {
            }
        }
    }
}
