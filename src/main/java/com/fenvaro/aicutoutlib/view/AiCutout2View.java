/*
 * Shows a bitmap fitted inside a margin, lets the user draw freehand strokes or a closed lasso
 * over it, and renders the marked areas as cut away or kept. Touches enter through onTouchEvent,
 * which moves each point by offset and hands it to handleTouch. handleTouch builds the live paths
 * in both view and bitmap coordinates; on lift it stores them as a CutoutData in allCutouts and
 * cutoutHistory. A lasso lift starts LassoTask, which rebuilds lassoBitmap in the background while
 * loading blocks touches. onDraw then stacks the base image, the stored strokes, the live stroke,
 * the keep overlay, the cursor and, for lasso, a magnifier; nothing draws until a bitmap has been
 * fitted by setBitmap or onSizeChanged.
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
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.fenvaro.aicutoutlib.CutoutColors;
import com.fenvaro.aicutoutlib.CutoutDimens;
import com.fenvaro.aicutoutlib.CutoutResources;
import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.DetailView;

import res.CutoutDimenIds;
import res.CutoutResourceIds;

import java.util.ArrayList;
import java.util.List;

import util.TrackPath;
import util.ImageUtils;

/**
 * sourceBitmap, bitmapRect, viewWidth and viewHeight come from DetailView. operateMode picks the
 * tool: 0 closes a lasso, 1 draws a clearing stroke, 3 draws a keep stroke (setOperateMode turns
 * keepMode on), and 2 records no live path and skips crop tracking.
 */
public class AiCutout2View extends DetailView {
    private final String tag = "NewAiCutoutView";
    public Context context;
    /**
     * Milliseconds, measured from when the eraser hint toast was shown, that must pass before a
     * lift lets the toast show again.
     */
    private final int longPressDuration = 500;
    private Paint blurStrokePaint;
    public Paint eraserPaint;
    private Paint cursorPaint;
    private Paint bitmapPaint;
    private Paint whitePaint;
    private Paint guidePaint;
    private Paint dashedPaint;
    private Paint outlinePaint;
    private Paint defaultPaint;
    private Matrix matrix = new Matrix();
    /**
     * The live stroke in bitmap pixel coordinates; drawCutouts paints it onto workingBitmap in
     * mode 1 while the finger is down.
     */
    private Path maskPath;
    /**
     * The bitmap-coordinate copy of the gesture that is saved as the CutoutData shape path;
     * createSelectionBitmap fills it on a bitmap-sized copy.
     */
    private Path shapePath;
    /**
     * cutPath, eraserPath and lassoPath hold the live gesture in view coordinates for the current
     * mode; allPath holds the same points for every mode and becomes the CutoutData path that
     * view-sized canvases replay.
     */
    private TrackPath cutPath, eraserPath, allPath, lassoPath;
    /**
     * View-coordinate bounding box of the touch points. updateFitMatrix resets it to (viewWidth,
     * viewHeight, 0, 0), so the first point passed to updateCropBounds sets all four edges.
     */
    private float cropLeft = 0;
    private float cropRight = 0;
    private float cropBottom = 0;
    private float cropTop = 0;

    private int gradientWidth = 9;
    private int paintWidth = 10;
    /**
     * paintWidth divided by scale, which gives the brush width in bitmap pixels for strokes
     * replayed on bitmap-sized canvases.
     */
    private int scaledPaintSize;
    private int paintSize = 28;
    /**
     * touchY and downY already include offset, so they mark the drawn point, not the finger.
     */
    protected float downX, downY, touchX, touchY;
    private int backgroundAlpha = 255;
    private int cursorRadius = 25;
    public boolean drawMode = false;
    private final Matrix shaderMatrix = new Matrix();
    public Bitmap magnifierBitmap;
    private BitmapShader magnifierShader;
    private boolean magnifierOnLeft = false;
    /**
     * Mutable per-frame copy of the current base image with mode 1 shape strokes applied;
     * drawMagnifier reads it, so it must be rebuilt by drawCutouts before the magnifier draws.
     */
    public Bitmap workingBitmap;
    /**
     * Result of the last LassoTask. When not null it replaces both aiBitmap and sourceBitmap as
     * the base image in onDraw and getDrawBitmap.
     */
    private Bitmap lassoBitmap;
    private Bitmap aiBitmap, aiCoverBitmap;
    /**
     * View-sized image of sourceBitmap at backgroundAlpha; drawn with SRC_IN inside the cutout
     * layer so it shows only where keep strokes left pixels.
     */
    private Bitmap overlayBitmap;
    private Matrix magnifierScaleMatrix = new Matrix();
    /**
     * Maps bitmap pixels to view pixels: a uniform fit scale followed by a centering translation.
     */
    private Matrix displayMatrix = new Matrix();
    private Matrix overlayMatrix = new Matrix();
    private int magnifierRadius = 150;
    private int magnifierSize = magnifierRadius * 2;
    private final int initialZoom = 1;
    private ShapeDrawable magnifierDrawable;
    private boolean up = true;
    private int touchSlop = 0;
    private boolean needsHint = true;
    /**
     * Number of history entries that count as applied; cutoutHistory.size() minus this value is
     * the redo count that getNextSize reports.
     */
    private int historyIndex = 0;
    public Paint maskPaint;
    /**
     * allCutouts is what gets drawn; cutoutHistory mirrors it for the undo and redo counts and is
     * rebuilt from allCutouts whenever their sizes differ after a new stroke.
     */
    public List<CutoutData> allCutouts = new ArrayList<>();
    public List<CutoutData> cutoutHistory = new ArrayList<>();
    private float fitScaleX = 1;
    private float fitScaleY = 1;
    private int defaultColor = Color.BLUE;//轮廓颜色
    /**
     * Vertical shift added to every touch Y so the drawn point sits away from the finger;
     * initialize sets it to -50dp, which places it above the touch.
     */
    private float offset = 0;//初始偏移量
    private boolean showPoint = false;
    private int centerRadius = 30;

    //轮廓
    private int outlineColor = Color.BLUE;
    private BitmapDrawable tileDrawable;
    private boolean moved = false;
    public Canvas workCanvas;
    private boolean useAi = true;
    public Paint strokePaint;
    public boolean hintShown = false;
    private boolean changeAi = false;

    private boolean lassoNeeded = false;

    private Paint brushPaint;
    //画布缩放
    private float startDistance = 1;
    private DashPathEffect dashEffect;

    /**
     * Fit scale from bitmap pixels to view pixels; handleTouch divides by it, so it must be
     * non-zero before touches arrive.
     */
    private float scale = 1;

    private int dashStrokeWidth;
    private int margin = 20;
    /**
     * Centering offsets in view pixels applied after scaling; handleTouch subtracts them, divided
     * by scale, to reach bitmap coordinates.
     */
    private float translateX = 0;
    private float translateY = 0;
    private boolean dragging = false;

    private float zoomAccum = 1f;
    private float lastZoom = 1f;
    private boolean multiTouch = false;
    private Paint srcInPaint;

    public int saveType = 3;

    /**
     * Status kept from nativeLasso. LassoTask only does work while it is 0, and onPostExecute
     * turns a 1 back into 0; any other value leaves later tasks doing nothing.
     */
    public int lassoResult = 0;

    private boolean save = false;
    private int operateMode = 0;
    private int callbackType = 3;
    private boolean pending = false;

    public long touchDownTime = 0L;

    private boolean keepMode = false;

    public String saveName;

    private int shadowColor = -1;
    private int savedGradientWidth = 9;
    private int shapePosition = 0;
    private int shapeTitlePosition = 0;
    /**
     * True while a LassoTask is pending; onTouchEvent refuses every event until onPostExecute
     * clears it.
     */
    private boolean loading = false;
    private RectF viewRect = new RectF();
    /**
     * Makes the fit in setBitmap or onSizeChanged happen only once: whichever runs first with a
     * bitmap present clears it.
     */
    private boolean needsInit = true;
    public PaintFlagsDrawFilter drawFilter;
    public DetailView.CutoutViewListener cutoutListener;

    /**
     * Euclidean distance between pointers 0 and 1; the caller must make sure the event has at
     * least two pointers.
     */
    @Override
    public float getSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (dx * dx + dy * dy));
    }

    /**
     * In draw mode, events go straight to this view's onTouchEvent and skip the default dispatch,
     * so child views and touch listeners never see them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.drawMode) {
            return this.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public AiCutout2View(Context context) {
        this(context, null);
    }

    public AiCutout2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Below API 29 the layer type is forced: software below API 28, hardware on API 28.
     * From API 29 the default is kept.
     */
    public AiCutout2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT < 29) {
            if (Build.VERSION.SDK_INT < 28) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }
        initialize(context);

    }

    /**
     * Builds every shared Paint once. Widths come from paintSize in dp, and the blur paints use
     * gradientWidth. Several of these paints are changed later while drawing, so callers that
     * borrow one restore the style or mask filter they need.
     */
    private void initialize(Context context) {
        this.context = context;
        Resources res = context.getResources();
        margin = ImageUtils.dpToPx(context, 10);
        offset = ImageUtils.dpToPx(context, -50);
        defaultColor = res.getColor(CutoutColors.outline_color);//轮廓颜色
        // Applied to each canvas so that bitmap scaling and path edges are filtered and
        // anti-aliased.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        centerRadius = res.getDimensionPixelSize(CutoutDimens.center_radius);
        shadowColor = getResources().getColor(CutoutColors.shadow_color);
        this.paintWidth = ImageUtils.dpToPx(context, paintSize);
        // The cursor starts as large as the full brush width; setPaintSize later sets it to half
        // the width.
        this.cursorRadius = this.paintWidth;
        defaultPaint = new Paint();
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        this.bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        this.bitmapPaint.setStrokeWidth(paintWidth);
        this.bitmapPaint.setStyle(Paint.Style.STROKE);
        this.bitmapPaint.setColor(Color.BLUE);
        this.maskPaint = new Paint();
        this.maskPaint.setStrokeJoin(Paint.Join.ROUND);
        this.maskPaint.setStrokeCap(Paint.Cap.ROUND);
        // An alpha of 254 instead of 255 keeps this paint from being treated as fully opaque.
        this.maskPaint.setAlpha(254);
        this.guidePaint = new Paint();
        this.guidePaint.setStrokeJoin(Paint.Join.ROUND);
        this.guidePaint.setStrokeCap(Paint.Cap.ROUND);
        this.guidePaint.setStrokeWidth(2);
        this.guidePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint.setAlpha(125);
        this.guidePaint.setColor(Color.WHITE);

        //轮廓
        dashStrokeWidth = res.getDimensionPixelSize(CutoutDimenIds.dash_stroke_width);
        dashedPaint = new Paint();
        dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        dashedPaint.setStrokeWidth(dashStrokeWidth);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setColor(Color.RED);
        // Dashes and gaps of 20px, starting 10px into the pattern, used for the lasso rope.
        dashEffect = new DashPathEffect(new float[]{20, 20}, 10);
        dashedPaint.setPathEffect(dashEffect);

        this.strokePaint = new Paint(1);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth((float) this.paintWidth);
        BlurMaskFilter strokeBlur = new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.INNER);
        this.strokePaint.setMaskFilter(strokeBlur);
        savedGradientWidth = gradientWidth;

        this.blurStrokePaint = new Paint(1);
        this.blurStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.blurStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.blurStrokePaint.setStyle(Paint.Style.STROKE);
        this.blurStrokePaint.setStrokeWidth((float) paintWidth);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter((float) gradientWidth, BlurMaskFilter.Blur.NORMAL);
        this.blurStrokePaint.setMaskFilter(blurMaskFilter);

        this.whitePaint = new Paint(1);
        this.whitePaint.setColor(Color.WHITE);
        this.whitePaint.setStrokeCap(Paint.Cap.ROUND);
        this.whitePaint.setStrokeJoin(Paint.Join.ROUND);
        this.whitePaint.setStyle(Paint.Style.STROKE);
        this.whitePaint.setStrokeWidth((float) paintWidth);

        this.eraserPaint = new Paint(1);
        // CLEAR sets every pixel under the stroke to transparent; with FILL style,
        // createSelectionBitmap uses the same paint to clear a whole lasso area.
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserPaint.setStrokeWidth((float) this.paintWidth);

        BlurMaskFilter maskFilter = new BlurMaskFilter((float) gradientWidth, BlurMaskFilter.Blur.INNER);

        this.eraserPaint.setMaskFilter(maskFilter);
        this.cursorPaint = new Paint(1);
        this.cursorPaint.setColor(context.getResources().getColor(CutoutColors.cursor_color));
        this.cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        this.cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(5);
        this.cursorPaint.setAlpha(200);
        this.cursorPaint.setShadowLayer(2f, 2f, 2f, shadowColor);
        this.outlineColor = context.getResources().getColor(CutoutColors.outline_color);
        int outlineStrokeWidth = ImageUtils.dpToPx(context, 2);
        this.outlinePaint = new Paint(1);
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        this.outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.outlinePaint.setStrokeWidth(outlineStrokeWidth);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setColor(outlineColor);
        Bitmap tileBitmap = BitmapFactory.decodeResource(context.getResources(), CutoutResources.tile_background);
        tileDrawable = new BitmapDrawable(context.getResources(), tileBitmap);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tileDrawable.setDither(true);
        magnifierRadius = ImageUtils.dpToPx(context, 50);
        magnifierSize = 2 * magnifierRadius;
        magnifierDrawable = new ShapeDrawable(new RectShape());
        magnifierDrawable.setBounds(0, 0, this.magnifierSize, this.magnifierSize);
        // Identity scale; drawMagnifier later replaces it with a translation on every frame.
        this.shaderMatrix.setScale(1.0f, 1.0f);
        this.cutPath = new TrackPath(null);
        this.eraserPath = new TrackPath(null);
        this.lassoPath = new TrackPath(null);
        this.maskPath = new Path();
        // The platform's minimum movement in pixels before a gesture counts as a drag;
        // onTouchEvent compares it with each axis separately.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        brushPaint = new Paint(1);
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(20);
        brushPaint.setColor(Color.RED);

        srcInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the source pixels only where the destination already has alpha, which is
        // how overlayBitmap shows through keep strokes alone.
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Grows the box to take in the point and never shrinks it; only updateFitMatrix and
     * setCutoutParameter reset it.
     */
    private void updateCropBounds(float x, float y) {
        this.cropLeft = Math.min(x, this.cropLeft);
        this.cropTop = Math.min(y, this.cropTop);
        this.cropBottom = Math.max(y, this.cropBottom);
        this.cropRight = Math.max(x, this.cropRight);
    }

    /**
     * Encodes the history position: 3 when there is no history, 2 when every entry is applied, 1
     * when none is applied, 0 when it is in between.
     */
    private int getSate() {
        int size = this.cutoutHistory.size();
        if (size == 0) {
            return 3;
        } else if (this.historyIndex == size) {
            return 2;
        } else {
            return this.historyIndex == 0 ? 1 : 0;
        }
    }

    /**
     * Counts the lasso entries (mode 0). LassoTask uses this to decide whether a second lasso has
     * to be combined.
     */
    private int getShutSize() {
        int i = 0;
        for (CutoutData cutoutData : this.allCutouts) {
            if (cutoutData.getMode() == 0) {
                i++;
            }
        }
        return i;
    }

    /**
     * Turns one touch point into path segments. x and y are view coordinates that already include
     * offset; the adjusted pair is the same point in bitmap pixels. Down starts new paths, move
     * extends them, and up saves a CutoutData and resets the live paths. It returns at once if no
     * bitmap has been fitted.
     */
    private void handleTouch(MotionEvent event, float x, float y) {
        if (this.sourceBitmap == null || this.bitmapRect == null) {
            return;
        }

        // Inverts the display transform: scale by 1/scale, then subtract the mapped bitmap origin
        // and the scaled translation. For scale 0.5 and translateX 20, view x 220 becomes 440 − 40
        // = 400 bitmap pixels, which matches (220 − 20) / 0.5.
        matrix.reset();
        float[] points = {x, y};
        float inverseScale = 1.0f / this.scale;
        matrix.postScale(inverseScale, inverseScale);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, this.bitmapRect);
        matrix.postTranslate(-rectF.left, -rectF.top);
        matrix.mapPoints(points);
        float adjustedX = points[0] - (this.translateX * inverseScale);
        float adjustedY = points[1] - (this.translateY * inverseScale);

        // Modes 2 and 3 leave the crop box alone, so only lasso and cut strokes widen it.
        if (this.operateMode != 2 && this.operateMode != 3) {
            updateCropBounds(x, y);
        }

        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (this.operateMode == 3) {
                        this.eraserPath.lineTo(x, y);
                    } else if (this.operateMode == 1) {
                        this.cutPath.lineTo(x, y);
                    } else if (this.operateMode == 0) {
                        this.lassoPath.lineTo(x, y);
                    }
                    // Covers a move that arrives without a prior down: allPath is started at the
                    // current point so the later lineTo has something to extend.
                    if (allPath == null) {
                        allPath = new TrackPath(null);
                        allPath.moveTo(x, y);
                        allPath.lineTo(x, y);
                    }
                    allPath.lineTo(x, y);

                    if (this.maskPath == null) {
                        this.maskPath = new Path();
                        this.maskPath.moveTo(adjustedX, adjustedX);
                    }

                    this.maskPath.lineTo(adjustedX, adjustedY);

                    if (this.shapePath == null) {
                        this.shapePath = new Path(null);
                        this.shapePath.moveTo(adjustedX, adjustedX);
                    }
                    this.shapePath.lineTo(adjustedX, adjustedY);

                }
            } else {
                // Lift: the finished gesture becomes one history entry. Lasso entries are closed
                // and given width 1, since they are filled rather than stroked; stroke entries
                // keep the view width and the bitmap-pixel width.
                CutoutData cutoutData = new CutoutData();
                if (this.operateMode == 0) {
                    //手绘图形首尾封住
                    this.lassoPath.close();
                    allPath.close();
                    shapePath.close();
                    this.maskPath.close();
                    cutoutData.setPaintWidth(1f);
                } else {
                    cutoutData.setPaintWidth(paintWidth);
                    cutoutData.setScaledWidth(scaledPaintSize);
                }
                cutoutData.setMode(operateMode);
                cutoutData.setGradientWidth(gradientWidth);
                cutoutData.setShapePath(shapePath);
                cutoutData.setPath(allPath);
                cutoutData.setLeft(cropLeft);
                cutoutData.setRight(cropRight);
                cutoutData.setTop(cropTop);
                cutoutData.setBottom(cropBottom);
                cutoutData.setKeep(keepMode);
                // The same object goes into both lists. If the lists were already out of step,
                // history is replaced with a copy of allCutouts, so a new stroke throws away any
                // redo entries.
                allCutouts.add(cutoutData);
                cutoutHistory.add(cutoutData);
                cutPath.reset();
                maskPath.reset();
                eraserPath.reset();
                lassoPath.reset();
                if (cutoutHistory.size() != allCutouts.size()) {
                    cutoutHistory.clear();
                    cutoutHistory.addAll(allCutouts);
                }
                // After a new stroke every entry is applied, so the listener gets callback type 2
                // and a redo count of 0.
                historyIndex = cutoutHistory.size();
                callbackType = 2;
                if (this.cutoutListener != null) {
                    this.cutoutListener.onCutoutChanged(callbackType, historyIndex, getNextSize());
                }
                // A lasso needs the base image rebuilt in the background; loading stays true until
                // LassoTask.onPostExecute clears it, and touches are refused until then.
                if (operateMode == 0) {
                    loading = true;
                    new LassoTask().execute();
                } else {
                    loading = false;
                }
            }
        } else {
            // Down: fresh allPath and shapePath for this gesture. The mode path and maskPath are
            // extended with moveTo, since they are reset only on lift.
            allPath = new TrackPath(null);
            shapePath = new TrackPath(null);
            if (this.operateMode == 3) {
                this.eraserPath.moveTo(x, y);
            } else if (this.operateMode == 1) {
                needsHint = false;
                this.cutPath.moveTo(x, y);
            } else if (this.operateMode == 0) {
                needsHint = false;
                this.lassoPath.moveTo(x, y);
            }
            allPath.moveTo(x, y);

            this.maskPath.moveTo(adjustedX, adjustedY);

            this.shapePath.moveTo(adjustedX, adjustedY);
        }
    }

    /**
     * Rebuilds lassoBitmap from the lasso entries off the UI thread. doInBackground reads shared
     * fields such as allCutouts, aiBitmap and eraserPaint, so they should not change while it
     * runs.
     */
    class LassoTask extends AsyncTask<String, String, Bitmap> {

        /**
         * Builds eraser from the base image with the newest lasso area cleared. If lassoBitmap is
         * null and at least two lassos exist, it also builds the bitmap with the second-newest
         * lasso cleared, passes it to nativeLasso with the base image, then passes that bitmap and
         * eraser to nativeLasso. Otherwise the base image or the existing lassoBitmap is paired
         * with eraser. It returns null when lassoResult is non-zero or no lasso entry exists.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            if (lassoResult == 0) {
                Bitmap eraser = createSelectionBitmap(1);
                // lassoNeeded is set by createSelectionBitmap only when a mode 0 entry is found,
                // and is cleared here so each run uses it once.
                if (lassoNeeded) {
                    lassoNeeded = false;
                    if (null == lassoBitmap) {
                        if (getShutSize() > 1) {
                            lassoBitmap = createSelectionBitmap(2);
                            if (useAi && aiBitmap != null) {
                                lassoResult = nativeLasso(
                                        aiBitmap,
                                        lassoBitmap,
                                        aiBitmap.getWidth(),
                                        aiBitmap.getHeight());
                            } else {
                                lassoResult = nativeLasso(
                                        sourceBitmap,
                                        lassoBitmap,
                                        sourceBitmap.getWidth(),
                                        sourceBitmap.getHeight());
                            }
                            //再与橡皮合并
                            lassoResult = nativeLasso(
                                    lassoBitmap,
                                    eraser,
                                    eraser.getWidth(),
                                    eraser.getHeight());
                        } else {
                            if (useAi && aiBitmap != null) {
                                lassoResult = nativeLasso(
                                        aiBitmap,
                                        eraser,
                                        aiBitmap.getWidth(),
                                        aiBitmap.getHeight());
                            } else {
                                lassoResult = nativeLasso(
                                        sourceBitmap,
                                        eraser,
                                        sourceBitmap.getWidth(),
                                        sourceBitmap.getHeight());
                            }
                        }

                    } else {
                        lassoResult = nativeLasso(
                                lassoBitmap,
                                eraser,
                                eraser.getWidth(),
                                eraser.getHeight());
                    }
                    bitmap = eraser;
                }
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread. lassoBitmap always receives the result, so a null result drops
         * the lasso base and onDraw falls back to aiBitmap or sourceBitmap. Clearing loading lets
         * touches through again.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (lassoResult == 1) {
                lassoResult = 0;
            }
            lassoBitmap = bitmap;
            changeAi = true;
            loading = false;
            invalidate();
        }
    }

    /**
     * Fits the bitmap inside viewRect with one uniform scale and centers it. For a 1040x840 view
     * with a 20px margin and a 2000x1000 bitmap, the scales are 0.5 and 0.8, so scale is 0.5,
     * translateX = 520 − 1000 × 0.5 = 20 and translateY = 420 − 500 × 0.5 = 170. It also resets
     * the touch point to the view center and empties the crop box. The notifyCallback flag is not
     * read.
     */
    private void updateFitMatrix(boolean notifyCallback) {
        if (this.sourceBitmap != null) {
            this.displayMatrix.reset();
            this.fitScaleX = (this.viewRect.width() * 1.0f) / this.sourceBitmap.getWidth();
            this.fitScaleY = (this.viewRect.height() * 1.0f) / this.sourceBitmap.getHeight();
            float scaleToFit = Math.min(this.fitScaleX, this.fitScaleY);
            this.scale = scaleToFit;
            this.displayMatrix.postScale(scaleToFit, scaleToFit);
            float translateX = this.viewRect.centerX() - this.bitmapRect.centerX() * this.scale;
            this.translateX = translateX;
            float translateY = this.viewRect.centerY() - this.bitmapRect.centerY() * this.scale;
            this.translateY = translateY;
            this.displayMatrix.postTranslate(translateX, translateY);
            this.scaledPaintSize = (int) (this.paintWidth / this.scale);
            // 初始化触摸点和裁剪区域
            this.touchX = this.viewWidth / 2;
            this.touchY = this.viewHeight / 2;
            this.cropLeft = this.viewWidth;
            this.cropTop = this.viewHeight;
            this.cropRight = 0;
            this.cropBottom = 0;
            invalidate();
        }
    }

    /**
     * Renders sourceBitmap with displayMatrix at backgroundAlpha into a new view-sized bitmap. It
     * returns early when the view has no size yet, leaving any earlier overlay in place.
     */
    private void updateBackgroundBitmap(Bitmap bitmap) {
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
        Paint paint = new Paint();
        paint.setAlpha(backgroundAlpha);
        canvas.drawBitmap(sourceBitmap, displayMatrix, paint);

        // The overlay is exactly view-sized, so both ratios are 1. setScale replaces what set
        // copied in, leaving overlayMatrix as an identity scale.
        float scaleX = (overlayBitmap.getWidth() * 1.0f) / viewWidth;
        float scaleY = (overlayBitmap.getHeight() * 1.0f) / viewHeight;
        overlayMatrix.set(displayMatrix);
        overlayMatrix.setScale(scaleX, scaleY);
    }


    /**
     * Returns a mutable copy of the base image (aiBitmap when useAi is on and it exists, otherwise
     * sourceBitmap) with one lasso area cleared. The list is walked from newest to oldest, and
     * type picks which lasso: 1 is the newest, 2 the one before it. If there is no such lasso, the
     * copy is returned unchanged.
     */
    public Bitmap createSelectionBitmap(int type) {
        Bitmap aiFit;
        if (useAi && aiBitmap != null) {
            aiFit = aiBitmap.copy(aiBitmap.getConfig(), true);
        } else {
            aiFit = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        }
        Canvas canvas = new Canvas(aiFit);
        int loopNum = 0;
        for (int i = allCutouts.size() - 1; i >= 0; i--) {
            CutoutData cutoutData = allCutouts.get(i);
            if (cutoutData.getMode() == 0) {
                loopNum++;
                lassoNeeded = true;
                if (loopNum == type) {
                    // The shared eraser paint is switched to a filled shape with a soft NORMAL
                    // blur for this single fill; the lines after the loop put back the stroke
                    // style and the INNER blur the rest of the class expects.
                    eraserPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getGradientWidth(),
                            BlurMaskFilter.Blur.NORMAL));
                    eraserPaint.setStrokeWidth((float) cutoutData.getPaintWidth());
                    eraserPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(cutoutData.getShapePath(), eraserPaint);
                    break;
                }
            }

        }
        eraserPaint.setMaskFilter(new BlurMaskFilter((float) gradientWidth, BlurMaskFilter.Blur.INNER));
        eraserPaint.setStyle(Paint.Style.STROKE);
        return aiFit;
    }

    /**
     * @param canvas
     * @param bg     带背景
     */
    private void drawCutouts(Canvas canvas, Bitmap bg) {
        workingBitmap = bg.copy(bg.getConfig(), true);
        workCanvas = new Canvas(workingBitmap);
        canvas.drawBitmap(workingBitmap, displayMatrix, bitmapPaint);
        workCanvas.save();
        for (CutoutData cutoutData : allCutouts) {
            // These strokes use bitmap-pixel shape paths and scaled widths because workCanvas is
            // the size of the bitmap, not the view.
            strokePaint.setMaskFilter(new BlurMaskFilter((float) cutoutData.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
            int mode = cutoutData.getMode();
            strokePaint.setStrokeWidth((float) cutoutData.getScaledWidth());
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (mode == 1) {
                strokePaint.setStyle(Paint.Style.STROKE);
                workCanvas.drawPath(cutoutData.getShapePath(), strokePaint);
            }
        }
        //绘制画笔路径
        if (!up && operateMode != 3) {
            strokePaint.setMaskFilter(new BlurMaskFilter((float) gradientWidth, BlurMaskFilter.Blur.NORMAL));
            if (operateMode == 1) {
                strokePaint.setStrokeWidth((float) scaledPaintSize);
                strokePaint.setStyle(Paint.Style.STROKE);
                workCanvas.drawPath(maskPath, strokePaint);
            }
        }
        workCanvas.restore();

        //绘制背景
        if (keepMode && !save) {
            bitmapPaint.setAlpha(100);
            canvas.drawBitmap(sourceBitmap, displayMatrix, bitmapPaint);
            bitmapPaint.setAlpha(255);
        }
        // Everything up to restoreToCount is drawn into the offscreen layer: stored strokes, the
        // live stroke, then the overlay. The overlay keeps only the pixels where keep strokes are
        // still present, and restoreToCount composites the layer onto the screen.
        int layerId = drawCutoutLayer(canvas);
        drawTouchPath(canvas);
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, overlayMatrix, srcInPaint);
        }
        canvas.restoreToCount(layerId);

        //套索绳
        if (operateMode == 0 && !up) {
            canvas.drawPath(lassoPath, dashedPaint);
        }
    }

    /**
     * Draws a magnified square of the working image around the touch point. The content is drawn
     * into a blank copy of magnifierBitmap in view coordinates, then used as a shader on a square
     * drawable of magnifierSize, shifted so the touch point lands at the center. The square sits
     * in the top-left corner, or in the top-right when magnifierOnLeft is true.
     */
    private void drawMagnifier(Canvas canvas) {
        Canvas magnifierCanvas;
        // 计算适应比例的缩放矩阵
        if (magnifierBitmap == null && sourceBitmap != null) {
            float scaleX = (viewRect.width() * 1.0f) / sourceBitmap.getWidth();
            float scaleY = (viewRect.height() * 1.0f) / sourceBitmap.getHeight();
            this.magnifierScaleMatrix.postScale(scaleX, scaleY);
            this.magnifierBitmap = Bitmap.createBitmap((int) viewRect.width(), (int) viewRect.height(), Bitmap.Config.ARGB_4444);
        }
        Bitmap temp = this.magnifierBitmap.copy(this.magnifierBitmap.getConfig(), true);
        int width = temp.getWidth();
        int height = temp.getHeight();
        magnifierCanvas = new Canvas(temp);
        if (workingBitmap != null) {
            magnifierCanvas.drawBitmap(workingBitmap, displayMatrix, bitmapPaint);
        }
        if (operateMode == 0) {
            magnifierCanvas.drawPath(lassoPath, dashedPaint);
        }
        magnifierCanvas.drawCircle(this.touchX, this.touchY, (float) this.cursorRadius, this.cursorPaint);
        this.magnifierShader = new BitmapShader(temp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.magnifierDrawable.getPaint().setShader(this.magnifierShader);
        // Near an edge the shader offset is clamped so the square never shows past the image. In
        // the top-left corner the offset is 0,0; along the left edge only Y follows the touch, and
        // so on for the other edges and corners.
        if (this.touchX <= ((float) this.magnifierRadius) || this.touchX >= ((float) (width - this.magnifierRadius)) || this.touchY <= ((float) this.magnifierRadius) || this.touchY >= ((float) (height - this.magnifierRadius))) {
            float f = this.touchX;
            int sateH = this.magnifierRadius;
            int sateH2 = this.magnifierSize;
            if (f < ((float) sateH) && this.touchY < ((float) sateH)) {
                this.shaderMatrix.setTranslate(0.0f, 0.0f);
            } else if (this.touchX < ((float) sateH) && this.touchY > ((float) (height - sateH))) {
                this.shaderMatrix.setTranslate(0.0f, (float) (this.magnifierSize - height));
            } else if (this.touchX > ((float) (width - sateH)) && this.touchY < ((float) sateH)) {
                this.shaderMatrix.setTranslate((float) (this.magnifierSize - width), 0.0f);
            } else if (this.touchX > ((float) (width - sateH)) && this.touchY > ((float) (height - sateH))) {
                this.shaderMatrix.setTranslate((float) (this.magnifierSize - width), (float) (this.magnifierSize - height));
            } else if (this.touchX < ((float) sateH)) {
                this.shaderMatrix.setTranslate(0.0f, (float) sateH - (this.touchY * 1.0f));
            } else {
                if (this.touchY < ((float) sateH)) {
                    this.shaderMatrix.setTranslate((float) sateH - (this.touchX * 1.0f), 0.0f);
                } else if (this.touchY > ((float) (height - sateH))) {
                    Matrix matrix2 = this.shaderMatrix;
                    matrix2.setTranslate((float) sateH - (this.touchX * 1.0f), (float) (sateH2 - height));
                } else if (this.touchX > ((float) (width - sateH))) {
                    Matrix matrix3 = this.shaderMatrix;
                    float f2 = (this.touchY * 1.0f);
                    matrix3.setTranslate((float) (sateH2 - width), sateH - f2);
                }
            }
        } else {
            // Centers the touch: with radius 150 and touch (400, 500), the offset is (−250, −350),
            // so point (400, 500) appears at (150, 150), the middle of the 300px square.
            this.shaderMatrix.setTranslate((float) this.magnifierRadius - this.touchX, (float) this.magnifierRadius - this.touchY);
        }
        // Hysteresis: the square moves to the top-right once the touch enters the top-left square
        // area, and moves back only when the touch enters the top-right square area; elsewhere it
        // stays where it was.
        if (this.touchX < ((float) this.magnifierSize) && this.touchY < ((float) this.magnifierSize)) {
            this.magnifierOnLeft = true;
        } else if (this.touchX > ((float) (width - this.magnifierSize)) && this.touchY < ((float) this.magnifierSize)) {
            this.magnifierOnLeft = false;
        }
        if (this.magnifierOnLeft) {
            ShapeDrawable shapeDrawable = this.magnifierDrawable;
            int i = this.magnifierSize;
            shapeDrawable.setBounds(width - i, 0, width, i);
        } else {
            this.magnifierDrawable.setBounds(0, 0, this.magnifierSize, this.magnifierSize);
        }
        this.magnifierDrawable.getPaint().getShader().setLocalMatrix(this.shaderMatrix);
        this.magnifierDrawable.draw(canvas);
        // bitmapPaint is reused for the white frame, so its color, style and width stay changed
        // after this call.
        this.bitmapPaint.setColor(Color.WHITE);
        this.bitmapPaint.setStyle(Paint.Style.STROKE);
        this.bitmapPaint.setStrokeWidth(5.0f);
        if (this.magnifierOnLeft) {
            int i2 = width;
            int i3 = this.magnifierSize;
            canvas.drawRect((float) (i2 - i3), 0.0f, (float) width, (float) i3, this.bitmapPaint);
            return;
        }
        int i4 = this.magnifierSize;
        canvas.drawRect(0.0f, 0.0f, (float) i4, (float) i4, this.bitmapPaint);
    }

    /**
     * Draws the stroke in progress into the current layer: without a blend mode in keep mode, so
     * it adds pixels, and with CLEAR otherwise, so it removes them. Only modes 3 and 1 draw here,
     * using the view-coordinate path and the full view brush width.
     */
    private void drawTouchPath(Canvas canvas) {
        canvas.save();
        if (!up) {
            strokePaint.setStrokeWidth((float) paintWidth);
            strokePaint.setMaskFilter(new BlurMaskFilter((float) gradientWidth, BlurMaskFilter.Blur.NORMAL));
            if (keepMode) {
                strokePaint.setXfermode(null);
            } else {
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            if (operateMode == 3) {
                strokePaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(eraserPath, strokePaint);
            } else if (operateMode == 1) {
                strokePaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(cutPath, strokePaint);
            }
        }
        canvas.restore();
    }

    /**
     * Opens a view-sized offscreen layer and replays every stored eraser and cut entry in list
     * order with its own width and blur. Keep entries add pixels and the others clear them, so a
     * later stroke wins where strokes overlap. It returns the layer id, which the caller must pass
     * to restoreToCount.
     */
    private int drawCutoutLayer(Canvas canvas) {
        int layerId = canvas.saveLayer(new RectF(0, 0, this.viewWidth, this.viewHeight), null, Canvas.ALL_SAVE_FLAG);
        canvas.save();
        for (CutoutData allCutout : allCutouts) {
            this.strokePaint.setMaskFilter(new BlurMaskFilter((float) allCutout.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
            int operateMode = allCutout.getMode();
            this.strokePaint.setStrokeWidth((float) allCutout.getPaintWidth());
            if (allCutout.isKeep()) {
                this.strokePaint.setXfermode(null);
            } else {
                this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            if (operateMode == 3) {
                this.strokePaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(allCutout.getPath(), this.strokePaint);
            } else if (operateMode == 1) {
                this.strokePaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(allCutout.getPath(), this.strokePaint);
            }
        }
        canvas.restore();
        return layerId;
    }

    /**
     * With the point display on, draws a filled dot at the touch point (only when offset is
     * non-zero) and an outline circle offset lower, so both the finger position and the drawn
     * position are visible.
     */
    private void drawCenterPoint(Canvas canvas) {
        if (showPoint) {
            if (offset != 0) {
                this.cursorPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(this.touchX, this.touchY, centerRadius, this.cursorPaint);
            }
            this.cursorPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(this.touchX, this.touchY - offset, this.cursorRadius, this.cursorPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        try {
            if (sourceBitmap != null && viewWidth > 0) {
                if (useAi && aiBitmap != null) {
                    if (lassoBitmap != null) { //套索
                        drawCutouts(canvas, lassoBitmap);
                    } else {
                        drawCutouts(canvas, aiBitmap);
                    }
                } else {
                    if (lassoBitmap != null) {
                        drawCutouts(canvas, lassoBitmap);
                    } else {
                        drawCutouts(canvas, sourceBitmap);
                    }
                }
                drawCenterPoint(canvas);
                if (!up) {
                    //绘制点的后画
                    canvas.drawCircle(this.touchX, this.touchY, this.cursorRadius, this.cursorPaint);
                    if (operateMode == 0) {
                        drawMagnifier(canvas);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height <= 0) {
            height = width;
        }
        setMeasuredDimension(width, height);
    }


    /**
     * Renders the current state at view size for export: the same base image onDraw would use,
     * with each cut entry (mode 1) cleared along its view-coordinate path. Keep strokes and the
     * overlay are not applied. The eraser paint style is set back to stroke afterwards.
     */
    public Bitmap getDrawBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);  // 使用透明
        canvas.setDrawFilter(drawFilter);
        if (useAi && aiBitmap != null) {
            if (lassoBitmap != null) {
                canvas.drawBitmap(lassoBitmap, displayMatrix, bitmapPaint);
            } else {
                canvas.drawBitmap(aiBitmap, displayMatrix, bitmapPaint);
            }
        } else {
            if (lassoBitmap != null) {
                canvas.drawBitmap(lassoBitmap, displayMatrix, bitmapPaint);
            } else {
                canvas.drawBitmap(sourceBitmap, displayMatrix, bitmapPaint);
            }
        }

        for (CutoutData allCutout : allCutouts) {
            int operateMode = allCutout.getMode();
            this.eraserPaint.setMaskFilter(new BlurMaskFilter((float) allCutout.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
            if (operateMode == 1) {
                this.eraserPaint.setStyle(Paint.Style.STROKE);
                this.eraserPaint.setStrokeWidth((float) allCutout.getPaintWidth());
                canvas.drawPath(allCutout.getPath(), this.eraserPaint);
            }
        }
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        return bitmap;
    }

    /**
     * Renders sourceBitmap at view size with every mode 3 entry's path cleared, leaving the eraser
     * paint configured for the last entry drawn.
     */
    public Bitmap getEraserBitmap() {
        //获取最终的扣图区域
        Bitmap bitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);  // 使用透明
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(sourceBitmap, displayMatrix, bitmapPaint);
        for (CutoutData allCutout : allCutouts) {
            int operateMode = allCutout.getMode();
            if (operateMode == 3) {
                this.eraserPaint.setMaskFilter(new BlurMaskFilter((float) allCutout.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
                this.eraserPaint.setStrokeWidth((float) allCutout.getPaintWidth());
                this.eraserPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(allCutout.getPath(), this.eraserPaint);
            }
        }
        return bitmap;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        this.viewRect.set(margin, margin, w - margin, h - margin);
        if (sourceBitmap != null && needsInit) {
            needsInit = false;
            this.bitmapRect = new RectF(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
            updateFitMatrix(true);
            updateBackgroundBitmap(sourceBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 2 || loading) {
            return false;
        }
        if (operateMode == 3 && needsHint && !useAi) {
            if (!hintShown) {
                hintShown = true;
                touchDownTime = System.currentTimeMillis();
                Toast.makeText(context, this.context.getResources().getString(CutoutResourceIds.eraser_hint),
                        Toast.LENGTH_SHORT).show();
            }
            // A lift more than longPressDuration after the toast re-arms it, so the next touch
            // shows the hint again.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - touchDownTime > longPressDuration) {
                    hintShown = false;
                }
            }
            return true;
        }
        if (!this.drawMode || sourceBitmap == null) {
            return super.onTouchEvent(event);
        }

        // Works on a copy of the event; handleTouch and the coordinate reads below use this copy.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                up = false;
                moved = false;
                allPath = new TrackPath(null);
                shapePath = new TrackPath(null);
                downX = motionEvent.getX();
                // The down point is moved by offset, so the path starts at the drawn position, not
                // under the finger.
                downY = motionEvent.getY() + offset;
                touchX = downX;
                touchY = downY;
                handleTouch(motionEvent, touchX, touchY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = motionEvent.getX();
                touchY = motionEvent.getY() + offset;
                int xDiff = (int) (touchX - downX);
                int yDiff = (int) (touchY - downY);
                //移动的距离大于阈值才认为是移动
                moved = Math.abs(xDiff) > touchSlop || Math.abs(yDiff) > touchSlop;
                if (motionEvent.getPointerCount() == 2) {
                    multiTouch = true;
                    float distance = getSpacing(motionEvent);
                    float delta = (distance - startDistance) * 8.0f;
                    zoomAccum += delta / (viewRect.width() + margin * 2);
                    float fullScale = zoomAccum - lastZoom;
                    displayMatrix.setScale(fullScale, fullScale, motionEvent.getX(), motionEvent.getY());
                    lastZoom = zoomAccum;
                } else if (moved) {
                    dragging = true;
                    handleTouch(motionEvent, touchX, touchY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                showPoint = false;
                if (System.currentTimeMillis() - touchDownTime > longPressDuration) {
                    hintShown = false;
                }
                moved = false;
                up = true;
                Log.e(tag, "onTouchEvent =" + multiTouch);
                // A lift records a cutout only after a real drag with one finger, so a tap or
                // pinch leaves no entry. The final point gets the same offset as the move points.
                if (dragging && !multiTouch) {
                    if (operateMode == 0) {
                        changeAi = true;
                    }
                    dragging = false;
                    handleTouch(motionEvent, motionEvent.getX(), motionEvent.getY() + offset);
                }
                multiTouch = false;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
        }
        motionEvent.recycle();
        return true;
    }

    /**
     * Returns the crop box padded on every side by half the brush width, with each edge truncated
     * to an integer. With paintWidth 56 and edges 100, 200, 300, 400, the result is 72, 172, 328,
     * 428. If any edge is exactly 0, an empty rectangle is returned.
     */
    public RectF getCropRectFScale() {
        RectF tempRectF = new RectF();
        if (0.0f != this.cropLeft && 0.0f != this.cropTop && 0.0f != this.cropRight && 0.0f != this.cropBottom) {
            int offset = this.paintWidth / 2;
            tempRectF.set(
                    (int) (this.cropLeft - ((float) offset)),
                    (int) (this.cropTop - ((float) offset)),
                    (int) (this.cropRight + ((float) offset)),
                    ((int) this.cropBottom) + offset);
        }
        return tempRectF;
    }


    public void setAiBitmap(Bitmap aiBitmap) {
        this.aiBitmap = aiBitmap;
    }

    public void setAiCoverBitmap(Bitmap aiCoverBitmap) {
        this.aiCoverBitmap = aiCoverBitmap;
    }

    /**
     * Stores the bitmap and, the first time a non-null bitmap arrives after layout, fits it and
     * builds the overlay. Later bitmaps are stored without refitting.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (bitmap != null && needsInit && !viewRect.isEmpty()) {
            needsInit = false;
            this.bitmapRect = new RectF(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
            updateFitMatrix(true);
            updateBackgroundBitmap(sourceBitmap);
        }
    }

    /**
     * Rebuilds the overlay at the new alpha; this does nothing until the view has a size and a
     * bitmap.
     */
    public void setBackgroundAlpha(int bgAlpha) {
        this.backgroundAlpha = bgAlpha;
        updateBackgroundBitmap(sourceBitmap);
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setChangeAi(boolean changeAi) {
        this.changeAi = changeAi;
    }

    public Bitmap getAiBitmap() {
        return aiBitmap;
    }

    public Bitmap getAiCoverBitmap() {
        return aiCoverBitmap;
    }

    /**
     * paintSize is in dp. The view brush width, the cursor radius (half the width), the
     * bitmap-pixel width and the three stroke paints are updated together, so later strokes stay
     * consistent with what the cursor shows.
     */
    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
        int paintWidth = ImageUtils.dpToPx(context, paintSize);
        this.paintWidth = paintWidth;
        this.cursorRadius = paintWidth / 2;
        this.scaledPaintSize = (int) (this.paintWidth / this.scale);
        this.eraserPaint.setStrokeWidth(paintWidth);
        this.strokePaint.setStrokeWidth(paintWidth);
        this.bitmapPaint.setStrokeWidth(paintWidth);
    }

    public void setGradientWidth(int gradientWidth) {
        // A blur radius of 0 is raised to 1, since BlurMaskFilter rejects a radius that is not
        // positive and every stroke builds one from this value.
        if (gradientWidth == 0) {
            gradientWidth = 1;
        }
        this.gradientWidth = gradientWidth;
        invalidate();
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    public float getOffset() {
        return offset;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    /**
     * Mode 3 is the only mode that turns on keepMode, which decides whether live and stored
     * strokes add pixels or clear them.
     */
    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
        if (operateMode == 3) {
            keepMode = true;
        } else {
            keepMode = false;
        }
    }

    public int getOperateMode() {
        return operateMode;
    }

    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
    }

    /**
     * Redo count: history entries past historyIndex. It is 0 right after a new stroke.
     */
    public int getNextSize() {
        return this.cutoutHistory.size() - this.historyIndex;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    public int getShapePosition() {
        return shapePosition;
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    public int getShapeTitlePosition() {
        return shapeTitlePosition;
    }

    /**
     * Restores saved state by appending the saved lists to the current ones, so it is meant for a
     * view with no entries yet. Only mode 2 is restored as is; any other saved mode becomes lasso.
     * The listener is then notified and a LassoTask is started to rebuild lassoBitmap from the
     * restored entries.
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        if (cutoutParameter != null) {
            if (cutoutParameter.getHistoryList() != null && cutoutParameter.getHistoryList().size() > 0) {
                this.cutoutHistory.addAll(cutoutParameter.getHistoryList());
            }
            if (cutoutParameter.getCutoutList() != null && cutoutParameter.getCutoutList().size() > 0) {
                this.allCutouts.addAll(cutoutParameter.getCutoutList());
            }
            this.cropBottom = cutoutParameter.getBottom();
            this.cropTop = cutoutParameter.getTop();
            this.cropRight = cutoutParameter.getRight();
            this.cropLeft = cutoutParameter.getLeft();
            this.offset = cutoutParameter.getOffset();
            int modeParam = cutoutParameter.getOperateMode();
            if (modeParam == 2) {
                this.operateMode = modeParam;
            } else {
                this.operateMode = 0;
            }
            this.callbackType = cutoutParameter.getCallbackType();
            this.useAi = cutoutParameter.isUseAi();
            this.saveType = cutoutParameter.getSaveType();
            this.needsHint = cutoutParameter.isNeedHint();
            historyIndex = cutoutParameter.getHistoryIndex();
            shapeTitlePosition = cutoutParameter.getShapeTitlePosition();
            if (cutoutListener != null) {
                cutoutListener.onCutoutChanged(callbackType, historyIndex, getNextSize());
            }
            loading = true;
            new LassoTask().execute();
        }
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public void setCutoutViewListener(DetailView.CutoutViewListener aiCutoutCallback) {
        this.cutoutListener = aiCutoutCallback;
    }
}
