/*
 * Photo cutout editor view: it turns touch gestures into brush strokes, shape strokes and closed
 * dashed outlines, and stores each finished gesture as a CutoutData record in cutoutList and
 * historyList. The static draw helpers paint the image and those records onto a Canvas passed in
 * with this view. dispatchTouchEvent drives input: it shifts each finger position by offsetY,
 * feeds it to addTouchPoint, and commits a record on lift, while two-finger gestures change
 * zoomScale and the scale pivot instead. Undo and redo rebuild cutoutList as the first
 * historyIndex entries of historyList and start a CutoutRenderTask, setting busy, which refuses
 * all touch input while set. setBitmap or onSizeChanged, whichever sees both a bitmap and a size,
 * fits the image once through bitmapMatrix before any drawing.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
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
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.DetailView;
import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cutoututils.BitmapUtils;
import cutoututils.CutoutMath;
import cutoutview.CutoutDrawView;
import cutoutview.CutoutViewListener;

public class EditorCutoutView extends DetailView {

    /**
     * Value of operateMode and CutoutData.mode for the closed dashed-outline mode; renderStep
     * counts records with this mode.
     */
    public static final int MODE_NONE = 0;

    /**
     * Start of the current gesture in view coordinates, with offsetY already added to y; lift
     * handling compares against it to tell a tap from a drag.
     */
    public float downX;
    public float downY;
    /**
     * View-sized copy of the source image at backgroundAlpha; drawCutoutLayers draws it with
     * SRC_IN inside the cutout layer, so it shows only where that layer already has pixels.
     */
    public Bitmap blendBitmap;
    /**
     * Latest brush position, y shifted by offsetY; it is also the loupe centre and the centre of
     * the filled dot in drawShowPoint.
     */
    public float touchX;
    public float touchY;
    /**
     * Previous move position; a move counts as real only if it differs from this by more than 0.1
     * px.
     */
    public float lastX;
    public float lastY;
    public int viewHeight;
    public String saveName;
    /**
     * Brush width divided by the fit scale and truncated, giving the width in source-image pixels;
     * stored in each brush or shape record.
     */
    public float scaledStrokeWidth;
    /**
     * When set, the magnifier samples this instead of aiBitmap or sourceBitmap; undo sets it back
     * to null.
     */
    public Bitmap cachedBitmap;
    public Canvas mainCanvas;
    /**
     * Gesture path in view coordinates, made new on each down and stored as CutoutData.path on
     * lift; because the record keeps this instance, the next gesture needs a new Path rather than
     * a reset.
     */
    public Path currentPath;
    //监听接口
    public CutoutViewListener cutoutListener;
    /**
     * Same gesture in source-image coordinates, stored as CutoutData.maskPath; renderStep fills
     * it.
     */
    public Path currentMaskPath;
    /**
     * Rebuilt on each magnifier draw from that call's sampled copy.
     */
    public BitmapShader bitmapShader;
    public Bitmap tempBitmap;
    public String unusedText;
    /**
     * Alternative base image; while useAi is true and this is set, it replaces sourceBitmap in the
     * magnifier and in renderStep.
     */
    public Bitmap aiBitmap;
    /**
     * Blank bitmap the size of viewRect, made on the first magnifier draw; each draw copies it to
     * get a fresh canvas for the loupe content.
     */
    public Bitmap cacheBitmap;
    /**
     * Reused by addTouchPoint to map view points to image points; reset at the start of each call.
     */
    public final Matrix tempMatrix = new Matrix();
    /**
     * Bounds of touched points in view coordinates for modes other than 2 and 3; fitToView sets
     * min to the view size and max to 0 so the first point sets all four.
     */
    public float minX = 0.0f;
    public float maxX = 0.0f;
    public float maxY = 0.0f;
    public float minY = 0.0f;
    /**
     * Brush width in view pixels; the constructor derives it from paintSize in dp, and zooming
     * divides it by zoomScale so strokes keep the same size on screen.
     */
    public float strokeWidth = 10.0f;
    /**
     * Unzoomed brush size in dp, from which strokeWidth is recomputed after each zoom or save.
     */
    public float paintSizeDp = 28.0f;
    public float paintSize = 28.0f;
    /**
     * Radius of the brush ring, kept at half of strokeWidth.
     */
    public float pointRadius = 25.0f;
    /**
     * While false, touches go to super.onTouchEvent and nothing is drawn.
     */
    public boolean drawMode = false;
    /**
     * Translation applied to the loupe shader so the touched region shows inside the loupe square.
     */
    public final Matrix shaderMatrix = new Matrix();
    /**
     * Set when the finger enters the top-left loupe-sized square, which moves the loupe to the
     * top-right corner away from the finger; cleared when the finger enters the top-right square,
     * and kept unchanged elsewhere.
     */
    public boolean leftSide = false;
    public final Matrix cacheMatrix = new Matrix();
    /**
     * Maps source-image pixels to view pixels: fitToView scales by the fit scale, then translates
     * by offsetX and offsetYFit.
     */
    public final Matrix bitmapMatrix = new Matrix();
    public final Matrix blendMatrix = new Matrix();
    //放大镜相关
    public int loupeRadius;
    /**
     * Side of the square loupe, twice loupeRadius; updateStrokeScale divides it by zoomScale.
     */
    public int loupeSize;
    /**
     * True between gestures; a down clears it, and the draw helpers draw in-progress paths only
     * while it is false.
     */
    public boolean isUp;
    // 触摸事件相关
    public int touchSlop;
    /**
     * Cleared on down in modes 0 and 1 and by redo, and set again when undo reaches index 0;
     * handleAiWarning acts only while it is true.
     */
    public boolean canOperate;
    /**
     * Count of historyList entries currently applied; after undo or redo cutoutList holds exactly
     * the first historyIndex entries.
     */
    public int historyIndex;
    // 路径操作记录列表
    public final ArrayList<CutoutData> cutoutList;
    /**
     * Every committed record, including undone ones that redo can restore; committing after an
     * undo replaces it with cutoutList, so the undone entries are dropped.
     */
    public final ArrayList<CutoutData> historyList;
    /**
     * Width-only fit ratio; scale takes the smaller of this and the height ratio.
     */
    public float baseScale;
    public int defaultColor;
    /**
     * Vertical shift added to each touch y so the brush works above the finger; the constructor
     * sets it to -50 dp, and it always equals offsetBase divided by zoomScale.
     */
    public float offsetY;
    /**
     * Unzoomed offset, the value saved in CutoutParameter and divided by zoomScale after zooming.
     */
    public float offsetBase;
    // 显示点
    public boolean showPoint;
    /**
     * Radius of the filled dot marking the brush position when an offset is set; pointRadiusBase
     * is its unzoomed size.
     */
    public int pointRadiusPx;
    public int pointRadiusBase;
    /**
     * Dash and gap length before zoom scaling.
     */
    public final float dashBase;
    public int strokeColor;
    /**
     * True when the latest move changed position by more than 0.1 px; a lift counts as a tap only
     * while it is false.
     */
    public boolean moved;
    public boolean useAi;
    /**
     * With lastToastTime, limits the AI warning toast to one per touch sequence and for at least
     * 500 ms.
     */
    public boolean toastShown;
    public boolean hasShut;
    /**
     * Finger spacing at the previous zoom step, so each move adds only its own growth.
     */
    public double initialDistance;
    /**
     * Fit scale from fitToView, the smaller of the width and height ratios between viewRect and
     * the source image.
     */
    public float scale;
    /**
     * Inset of viewRect from the view edges; the constructor replaces 20 with 10 dp.
     */
    public int padding;
    /**
     * Translation that centres the scaled image in viewRect; offsetYFit is its vertical part.
     */
    public float offsetX;
    public float offsetYFit;
    /**
     * Set by a single-finger move in draw mode; lift commits or clears the gesture only when this
     * is set.
     */
    public boolean hasPendingAction;
    /**
     * View zoom, kept between 1 and 8 and applied with setScale.
     */
    public float zoomScale;
    /**
     * Set by a second finger going down; while set, single-finger moves draw nothing until the
     * lift.
     */
    public boolean zooming;
    public float shadowRadius;
    public final float baseShadowRadius;
    /**
     * Stored and copied to CutoutParameter only.
     */
    public int saveType;
    public int tempState;
    /**
     * While true, drawCutoutLayers skips the translucent source overlay of shape mode.
     */
    public boolean isSave;
    /**
     * Current tool: 0 closes a dashed outline, 1 erases with a soft brush, 3 paints shape strokes
     * into the cutout layer; mode 2 and 3 points are left out of the bounds.
     */
    public int operateMode;
    /**
     * addTouchPoint sets this to 2 on each commit and reports it to the listener.
     */
    public int operateType;
    public long lastToastTime;
    public int backgroundAlpha;
    /**
     * True exactly when setOperateMode last set mode 3; copied into each record.
     */
    public boolean shapeFlag;
    public int pointColor;
    /**
     * Blur radius for brush edges, blurBase divided by zoomScale.
     */
    public float blurRadius;
    public float blurBase;
    public int shapePosition;
    public int shapeTitlePosition;
    /**
     * Set while a render task is pending; dispatchTouchEvent refuses events and undo/redo do
     * nothing while it is set.
     */
    public boolean busy;
    /**
     * View bounds inset by padding, the area the image is fitted into.
     */
    public final RectF viewRect;
    /**
     * Makes the fit run once, in whichever of setBitmap and onSizeChanged first has both a bitmap
     * and a non-zero size.
     */
    public boolean needInit;
    /**
     * Pointer positions when the second finger went down; used to pan the pivot and to detect a
     * still two-finger tap.
     */
    public float firstX;
    public float secondX;
    public float firstY;
    public float secondY;
    /**
     * True when this down came within 500 ms of the last tap.
     */
    public boolean doubleTap;
    public long lastTapTime;
    // 是否移动了
    public boolean hasMoved;
    public int viewWidth;
    /**
     * Child view filling this view; invalidate() is forwarded to it.
     */
    public final CutoutDrawView innerView;
    public final Context context;
    public final PaintFlagsDrawFilter drawFilter;
    //画笔相关
    public final Paint ringPaint;
    public final Paint alphaPaint;
    public final Paint linePaint;
    public final int dashWidth;
    /**
     * Dashed outline paint for mode 0 gestures.
     */
    public final Paint dashPaint;
    public final Paint shapePaint;
    /**
     * CLEAR with a blur mask erases along the stroke with a soft edge of blurRadius.
     */
    public final Paint strokePaint;
    public final Paint blurPaint;
    public final Paint whitePaint;
    /**
     * Also CLEAR; renderStep switches it to FILL to clear the inside of a closed outline.
     */
    public final Paint fillPaint;
    public final Paint pointPaint;
    public final Paint borderPaint;
    public BitmapDrawable bitmapDrawable;
    /**
     * Loupe square; its shader is replaced on each magnifier draw.
     */
    public final ShapeDrawable shapeDrawable;
    /**
     * In-progress mode 1 brush path in view coordinates; shapePath and dashPath hold modes 3 and
     * 0, and all three are reset after each commit.
     */
    public final Path strokePath;
    public final Path shapePath;
    public final Path dashPath;
    /**
     * In-progress path in source-image coordinates, mirroring currentMaskPath.
     */
    public Path fillPath;
    public final Paint redPaint;
    /**
     * SRC_IN draws only where the destination already has alpha.
     */
    public final Paint srcInPaint;

    public EditorCutoutView(Context context) {
        this(context, null);
    }

    public EditorCutoutView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EditorCutoutView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        // These defaults are replaced below by dp or resource values for loupe size, padding,
        // offset, colours and point radius.
        this.loupeRadius = 150;
        this.loupeSize = 300;
        this.isUp = true;
        this.touchSlop = 0;
        this.canOperate = true;
        this.historyIndex = 0;
        this.cutoutList = new ArrayList<>();
        this.historyList = new ArrayList<>();
        this.baseScale = 1.0f;
        this.defaultColor = -16776961;
        this.offsetY = 0.0f;
        this.offsetBase = 0.0f;
        this.showPoint = false;
        this.pointRadiusPx = 30;
        this.pointRadiusBase = 30;
        this.dashBase = 25.0f;
        this.strokeColor = -16776961;
        this.moved = false;
        this.useAi = true;
        this.toastShown = false;
        this.hasShut = false;
        this.initialDistance = 0.0;
        this.scale = 1.0f;
        this.padding = 20;
        this.offsetX = 0.0f;
        this.offsetYFit = 0.0f;
        this.hasPendingAction = false;
        this.zoomScale = 1.0f;
        this.zooming = false;
        this.shadowRadius = 2.0f;
        this.baseShadowRadius = 2.0f;
        this.saveType = 3;
        this.tempState = 0;
        this.isSave = false;
        this.operateMode = 0;
        this.operateType = 3;
        this.lastToastTime = 0L;
        this.backgroundAlpha = 255;
        this.shapeFlag = false;
        this.pointColor = -1;
        this.blurRadius = 9.0f;
        this.blurBase = 9.0f;
        this.shapePosition = 0;
        this.shapeTitlePosition = 0;
        this.busy = false;
        this.viewRect = new RectF();
        this.needInit = true;
        this.firstX = 0.0f;
        this.secondX = 0.0f;
        this.firstY = 0.0f;
        this.secondY = 0.0f;
        this.doubleTap = false;
        this.lastTapTime = 0L;
        this.hasMoved = false;
        this.viewWidth = 0;

        if (Build.VERSION.SDK_INT < 29) {
            setLayerType(2, null);
        } else {
            setLayerType(2, null);
        }
        // The child fills this view; invalidate() is forwarded to it.
        innerView = new CutoutDrawView(this, context, 2);
        addView(innerView, new ViewGroup.LayoutParams(-1, -1));
        this.context = context;
        this.padding = CutoutMath.dpToPx(context, 10.0f);

        Resources resources = context.getResources();
        // By default the brush works 50 dp above the finger; offsetBase keeps the unzoomed value.
        this.offsetBase = this.offsetY = CutoutMath.dpToPx(context, -50.0f);
        this.defaultColor = resources.getColor(R.color.fenvaro_lib_photos_cutout_theme);
        this.drawFilter = new PaintFlagsDrawFilter(0, 1);
        this.pointRadiusBase = this.pointRadiusPx = resources.getDimensionPixelSize(R.dimen.fenvaro_cutout_build_size);
        this.pointColor = getResources().getColor(R.color.fenvaro_lib_photos_cutout_point);
        // strokeWidth comes from paintSize (28 dp) and pointRadius is half of it; the paints below
        // take this width at creation.
        this.pointRadius = (this.strokeWidth = CutoutMath.dpToPx(context, paintSize)) / 2.0f;
        this.ringPaint = new Paint();
        this.ringPaint.setStrokeJoin(Paint.Join.ROUND);
        this.ringPaint.setStrokeCap(Paint.Cap.ROUND);
        this.ringPaint.setStrokeWidth(strokeWidth);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setColor(-16776961);
        this.alphaPaint = new Paint();
        this.alphaPaint.setStrokeJoin(Paint.Join.ROUND);
        this.alphaPaint.setStrokeCap(Paint.Cap.ROUND);
        this.alphaPaint.setAlpha(254);
        this.linePaint = new Paint();
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeWidth(2.0f);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setAlpha(125);
        this.linePaint.setColor(-1);
        this.dashWidth = resources.getDimensionPixelSize(R.dimen.cutout_dash_width);
        this.dashPaint = new Paint();
        this.dashPaint.setStrokeJoin(Paint.Join.ROUND);
        this.dashPaint.setStrokeCap(Paint.Cap.ROUND);
        this.dashPaint.setStrokeWidth(dashWidth);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setColor(-65536);
        // Dashes and gaps of 25 px with phase 12.5; updateStrokeScale rebuilds this effect divided
        // by zoomScale.
        this.dashPaint.setPathEffect(new DashPathEffect(new float[]{25.0f, 25.0f}, 12.5f));
        this.shapePaint = new Paint(1);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(strokeWidth);
        shapePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.strokePaint = new Paint(1);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.blurPaint = new Paint(1);
        this.blurPaint.setStrokeCap(Paint.Cap.ROUND);
        this.blurPaint.setStrokeJoin(Paint.Join.ROUND);
        this.blurPaint.setStyle(Paint.Style.STROKE);
        this.blurPaint.setStrokeWidth(strokeWidth);
        blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.whitePaint = new Paint(1);
        this.whitePaint.setColor(-1);
        this.whitePaint.setStrokeCap(Paint.Cap.ROUND);
        this.whitePaint.setStrokeJoin(Paint.Join.ROUND);
        this.whitePaint.setStyle(Paint.Style.STROKE);
        this.whitePaint.setStrokeWidth(strokeWidth);
        this.fillPaint = new Paint(1);
        this.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.fillPaint.setStyle(Paint.Style.STROKE);
        this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND);
        this.fillPaint.setStrokeWidth(strokeWidth);
        this.fillPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.pointPaint = new Paint(1);
        this.pointPaint.setColor(context.getResources().getColor(R.color.fenvaro_lib_photos_cutout_theme));
        this.pointPaint.setStrokeCap(Paint.Cap.ROUND);
        this.pointPaint.setStrokeJoin(Paint.Join.ROUND);
        this.pointPaint.setStyle(Paint.Style.STROKE);
        this.pointPaint.setStrokeWidth(5.0f);
        this.pointPaint.setAlpha(200);
        // The shadow layer is rebuilt with a smaller radius in updateStrokeScale so it keeps its
        // size on screen when zoomed.
        this.pointPaint.setShadowLayer(this.shadowRadius, this.shadowRadius, this.shadowRadius, this.pointColor);
        this.strokeColor = context.getResources().getColor(R.color.fenvaro_lib_photos_cutout_theme);
        int c = CutoutMath.dpToPx(context, 2.0f);
        this.borderPaint = new Paint(1);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStrokeJoin(Paint.Join.ROUND);
        this.borderPaint.setStrokeCap(Paint.Cap.ROUND);
        this.borderPaint.setStrokeWidth((float) c);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(this.strokeColor);
        Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.fenvaro_transform_border_light_black);
        this.bitmapDrawable = new BitmapDrawable(context.getResources(), decodeResource);
        this.bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.bitmapDrawable.setDither(true);
        // The loupe radius becomes 50 dp and the square side twice that; the shape drawable bounds
        // follow.
        this.loupeSize = (this.loupeRadius = CutoutMath.dpToPx(context, 50.0f)) * 2;
        this.shapeDrawable = new ShapeDrawable(new RectShape());
        this.shapeDrawable.setBounds(0, 0, loupeSize, loupeSize);
        this.shaderMatrix.setScale(1.0f, 1.0f);
        this.strokePath = new Path();
        this.shapePath = new Path();
        this.dashPath = new Path();
        this.fillPath = new Path();
        // Half the system touch slop; at higher zoom the move thresholds halve it again.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 2;
        this.redPaint = new Paint(1);
        this.redPaint.setAntiAlias(true);
        this.redPaint.setStrokeJoin(Paint.Join.ROUND);
        this.redPaint.setStrokeCap(Paint.Cap.ROUND);
        this.redPaint.setStrokeWidth(20.0f);
        this.redPaint.setColor(-65536);
        this.srcInPaint = new Paint(1);
        this.srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    // 绘制放大镜
    public static void drawMagnifier(EditorCutoutView view, Canvas canvas) {
        // A view-rect-sized blank bitmap is made once; each call then copies it, draws the current
        // image, outline and brush ring on the copy, and samples the copy in the loupe.
        if (view.cacheBitmap == null && view.sourceBitmap != null) {
            RectF rectF = view.viewRect;
            float scaleX = rectF.width() * 1.0f / view.sourceBitmap.getWidth();
            float scaleY = rectF.height() * 1.0f / view.sourceBitmap.getHeight();
            view.cacheMatrix.postScale(scaleX, scaleY);
            view.cacheBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_4444);
        }
        Bitmap copy = view.cacheBitmap.copy(view.cacheBitmap.getConfig(), true);
        int width = copy.getWidth();
        int height = copy.getHeight();
        Canvas canvas3 = new Canvas(copy);
        Matrix bitmapMatrix = view.bitmapMatrix;
        // cachedBitmap wins in both branches; without it the base is aiBitmap when useAi is true
        // and it is set, otherwise sourceBitmap.
        if (view.useAi && view.aiBitmap != null) {
            if (view.cachedBitmap != null) {
                canvas3.drawBitmap(view.cachedBitmap, bitmapMatrix, view.ringPaint);
            } else {
                canvas3.drawBitmap(view.aiBitmap, bitmapMatrix, view.ringPaint);
            }
        } else {
            if (view.cachedBitmap != null) {
                canvas3.drawBitmap(view.cachedBitmap, bitmapMatrix, view.ringPaint);
            } else {
                canvas3.drawBitmap(view.sourceBitmap, bitmapMatrix, view.ringPaint);
            }
        }
        // The dashed outline appears in the loupe only in mode 0.
        if (view.operateMode == 0) {
            canvas3.drawPath(view.dashPath, view.dashPaint);
        }
        canvas3.drawCircle(view.touchX, view.touchY, view.pointRadius, view.pointPaint);
        // The shader samples the copy; the local matrix chosen below shifts it so the touch point
        // sits at the loupe centre, or pins the view to an edge near the borders.
        view.bitmapShader = new BitmapShader(copy, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.shapeDrawable.getPaint().setShader(view.bitmapShader);
        float x = view.touchX;
        int radius = view.loupeRadius;
        float loupeRadius = radius;
        Matrix shaderMatrix = view.shaderMatrix;
        float y;
        // Example: copy 1000x800, loupeRadius 150, touch (400,300) gives a translation of
        // (-250,-150), so image point (400,300) lands at the loupe centre (150,150). A touch
        // matching no branch, such as x exactly equal to loupeRadius, leaves shaderMatrix as the
        // previous call set it.
        if (x > loupeRadius && x < width - radius && (y = view.touchY) > loupeRadius && y < height - radius) {
            shaderMatrix.setTranslate(loupeRadius - x, loupeRadius - y);
        } else if (x < loupeRadius && view.touchY < loupeRadius) {
            shaderMatrix.setTranslate(0.0f, 0.0f);
        } else if (x < loupeRadius && view.touchY > height - radius) {
            // Near the bottom-left the shader shows the bottom strip: with height 800 and
            // loupeSize 300 it shifts up by 500, so rows 500 to 800 show.
            shaderMatrix.setTranslate(0.0f, view.loupeSize - height);
        } else {
            float right = width - radius;
            if (x > right && view.touchY < loupeRadius) {
                shaderMatrix.setTranslate(view.loupeSize - width, 0.0f);
            } else if (x > right && view.touchY > height - radius) {
                int size = view.loupeSize;
                shaderMatrix.setTranslate(size - width, size - height);
            } else if (x < loupeRadius) {
                shaderMatrix.setTranslate(0.0f, loupeRadius - view.touchY * 1.0f);
            } else {
                float touchY = view.touchY;
                if (touchY < loupeRadius) {
                    shaderMatrix.setTranslate(loupeRadius - x * 1.0f, 0.0f);
                } else if (touchY > height - radius) {
                    shaderMatrix.setTranslate(loupeRadius - x * 1.0f, view.loupeSize - height);
                } else if (x > right) {
                    shaderMatrix.setTranslate(view.loupeSize - width, loupeRadius - touchY * 1.0f);
                }
            }
        }
        float touchX = view.touchX;
        int loupeSize = view.loupeSize;
        float size = loupeSize;
        // The loupe switches sides only when the finger enters one of the two top loupe-sized
        // squares.
        if (touchX < size && view.touchY < size) {
            view.leftSide = true;
        } else if (touchX > width - loupeSize && view.touchY < size) {
            view.leftSide = false;
        }
        if (view.leftSide) {
            view.shapeDrawable.setBounds(width - loupeSize, 0, width, loupeSize);
        } else {
            view.shapeDrawable.setBounds(0, 0, loupeSize, loupeSize);
        }
        // The translation is applied as the shader's local matrix before drawing into the caller's
        // canvas.
        view.shapeDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
        view.shapeDrawable.draw(canvas);
        // ringPaint keeps these stroke settings after return, since it is the same paint used for
        // the drawBitmap calls elsewhere.
        view.ringPaint.setColor(-1);
        view.ringPaint.setStyle(Paint.Style.STROKE);
        view.ringPaint.setStrokeWidth(5.0f);
        if (view.leftSide) {
            int viewWidth = view.viewWidth;
            int sizeInt = view.loupeSize;
            // Border x range uses the copy width, matching the loupe bounds.
            canvas.drawRect(width - sizeInt, 0.0f, width, sizeInt, view.ringPaint);
        } else {
            float sizeFloat = view.loupeSize;
            canvas.drawRect(0.0f, 0.0f, sizeFloat, sizeFloat, view.ringPaint);
        }
        // The copy is released once drawn; the next call builds a new copy and shader.
        if (!copy.isRecycled()) {
            copy.recycle();
        }
    }

    /**
     * Static access to the count of mode 0 records in cutoutList.
     */
    public static int getShutSizeOf(EditorCutoutView view) {
        return view.getShutSize();
    }

    /**
     * Returns a transparent bitmap the size of the fitted image (source size times scale) holding
     * the given bitmap shifted by -offsetX and -offsetYFit. Example: source 2000x1000 at scale 0.4
     * gives 800x400, and with offsetX 100 the view pixel at x 100 lands at x 0. Returns null when
     * there is no source bitmap.
     */
    public static Bitmap createMaskBitmap(EditorCutoutView view, Bitmap bitmap) {
        Bitmap source = view.sourceBitmap;
        Bitmap bitmap2 = null;
        if (source != null) {
            bitmap2 = Bitmap.createBitmap((int) (source.getWidth() * view.scale), (int) (view.sourceBitmap.getHeight() * view.scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap2);
            canvas.drawColor(0);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-view.offsetX, -view.offsetYFit);
            canvas.drawBitmap(bitmap, matrix, null);
        }
        return bitmap2;
    }

    /**
     * Draws the base through bitmapMatrix, erases committed and live mode 1 strokes, overlays the
     * source at alpha 100 in shape mode unless saving, then opens the layer from drawCutouts with
     * the shape strokes, keeps blendBitmap only where that layer has pixels, and composites the
     * layer.
     */
    public static void drawCutoutLayers(EditorCutoutView view, Canvas canvas, Bitmap bitmap) {
        Matrix bitmapMatrix = view.bitmapMatrix;
        canvas.drawBitmap(bitmap, bitmapMatrix, view.ringPaint);
        canvas.save();
        for (CutoutData data : view.cutoutList) {
            // Each record carries the blur and width captured at commit, so the shared paint is
            // reset per record before drawing.
            view.strokePaint.setMaskFilter(new BlurMaskFilter(data.blurRadius, BlurMaskFilter.Blur.NORMAL));
            view.strokePaint.setStrokeWidth(data.strokeWidth);
            if (data.mode == 1) {
                canvas.drawPath(data.path, view.strokePaint);
            }
        }
        // The live mode 1 stroke is erased from the base here and again inside the layer below.
        if (!view.isUp && view.operateMode != 3) {
            view.strokePaint.setMaskFilter(new BlurMaskFilter(view.blurRadius, BlurMaskFilter.Blur.NORMAL));
            if (view.operateMode == 1) {
                view.strokePaint.setStrokeWidth(view.strokeWidth);
                canvas.drawPath(view.strokePath, view.strokePaint);
            }
        }
        canvas.restore();
        if (view.shapeFlag && !view.isSave) {
            view.ringPaint.setAlpha(100);
            canvas.drawBitmap(view.sourceBitmap, bitmapMatrix, view.ringPaint);
            // Alpha goes back to 255 so later bitmap draws with ringPaint are opaque.
            view.ringPaint.setAlpha(255);
        }
        // Everything drawn from here up to restoreToCount goes into the layer that drawCutouts
        // opened.
        int layerCount = view.drawCutouts(canvas);

        // 绘制当前操作路径
        canvas.save();
        if (!view.isUp) {
            int mode = view.operateMode;
            if (mode == 3) {
                view.shapePaint.setMaskFilter(new BlurMaskFilter(view.blurRadius, BlurMaskFilter.Blur.NORMAL));
                view.shapePaint.setStyle(Paint.Style.STROKE);
                view.shapePaint.setStrokeWidth(view.strokeWidth);
                canvas.drawPath(view.shapePath, view.shapePaint);
            } else if (mode == 1) {
                view.strokePaint.setStrokeWidth(view.strokeWidth);
                canvas.drawPath(view.strokePath, view.strokePaint);
            }
        }
        canvas.restore();
        // Because of SRC_IN the blend image fills only the pixels the shape strokes left in the
        // layer.
        if (view.blendBitmap != null) {
            canvas.drawBitmap(view.blendBitmap, view.blendMatrix, view.srcInPaint);
        }
        canvas.restoreToCount(layerCount);
        // The outline is drawn after the layer is composited, so the layer blending does not touch
        // it.
        if (view.operateMode == 0 && !view.isUp) {
            canvas.drawPath(view.dashPath, view.dashPaint);
        }
    }

    /**
     * In show-point mode draws the brush circle at the real finger position. When an offset is
     * set, a filled dot also marks the offset position, where the brush draws.
     */
    public static void drawShowPoint(EditorCutoutView view, Canvas canvas) {
        if (view.showPoint) {
            // The filled dot marks the offset position, so it is drawn only when an offset exists.
            if (view.offsetY != 0.0f) {
                view.pointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(view.touchX, view.touchY, (float) view.pointRadiusPx, view.pointPaint);
            }
            view.pointPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(view.touchX, view.touchY - view.offsetY, view.pointRadius, view.pointPaint);
        }
    }

    /**
     * Reports the undo/redo state, checked in this order: 3 when there is no history, 2 when
     * historyIndex is at the end (nothing to redo), 1 when it is 0 (nothing to undo), otherwise 0.
     * A one-entry history gives 2 at index 1 and 1 at index 0.
     */
    private int getSate() {
        ArrayList list = this.historyList;

        if (list.size() == 0) {
            return 3;
        } else {
            if (this.historyIndex == this.historyList.size()) {
                return 2;
            }
            if (this.historyIndex == 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Counts the mode 0 records now applied.
     */
    private int getShutSize() {
        int count = 0;
        Iterator<CutoutData> iterator = this.cutoutList.iterator();
        while (iterator.hasNext()) {
            CutoutData data = iterator.next();
            if (data.mode == 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final float getSpacing(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(dy * dy + dx * dx);
        }
        return 0.0f;
    }

    // 形状模式下未使用AI时提示
    private boolean handleAiWarning(MotionEvent event) {
        // Only single-finger events in shape mode with useAi off, canOperate set and no zoom are
        // handled; everything else returns false and is processed normally.
        if (useAi || operateMode != 3 || !canOperate || event.getPointerCount() != 1 || zooming)
            return false;
        // The toast shows once per touch sequence; every event of that sequence is still consumed,
        // so shape mode draws nothing without AI.
        if (!toastShown) {
            toastShown = true;
            lastToastTime = System.currentTimeMillis();
            Toast.makeText(context, context.getResources().getString(R.string.fenvaro_string_ai_warning), Toast.LENGTH_SHORT)
                    .show();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The flag resets on lift only after 500 ms, so quick repeated taps do not stack
            // toasts.
            if (System.currentTimeMillis() - lastToastTime > 500L) {
                toastShown = false;
            }
        }

        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // super.dispatchTouchEvent is never called below, so innerView gets no touch events
        // through this view; while busy every event is refused.
        if (this.busy) {
            return false;
        }

        if (handleAiWarning(motionEvent)) return true;
        if (!this.drawMode || sourceBitmap == null) return super.onTouchEvent(motionEvent);

        // A copy is obtained and recycled once handled.
        MotionEvent motionEvent2 = MotionEvent.obtain(motionEvent);
        // Masking drops the pointer index, so second-finger down and up arrive as cases 5 and 6.
        int action = motionEvent2.getAction() & MotionEvent.ACTION_MASK;
        if (action != 0) {
            switch (action) {
                case 1:
                // Lift or cancel: ends the gesture and decides whether the pending stroke is
                // committed or discarded.
                case 3: {
                    this.showPoint = false;
                    if (System.currentTimeMillis() - this.lastToastTime > 500L) {
                        this.toastShown = false;
                    }

                    // y gets the same offset as downY so the tap test compares like with like.
                    float x = motionEvent2.getX();
                    float y = motionEvent2.getY() + this.offsetY;
                    float abs = Math.abs(x - this.downX);
                    float abs2 = Math.abs(y - this.downY);
                    // A tap moves less than 2 px on both axes with no real move; its time feeds
                    // the double-tap check on the next down.
                    if (abs < 2.0f && abs2 < 2.0f && !this.moved) {
                        this.lastTapTime = System.currentTimeMillis();
                        // 双击还原缩放
                        if (this.doubleTap && this.zoomScale > 1.0f) {
                            this.doubleTap = false;
                            this.zoomScale = 1.0f;
                            setScale(1.0f);
                            // Zoom resets to 1 around the view centre.
                            setPivotX((float) (getWidth() / 2));
                            setPivotY((float) (getHeight() / 2));
                        }
                    }

                    this.moved = false;
                    this.isUp = true;
                    if (this.hasPendingAction) {
                        this.hasPendingAction = false;
                        int i;
                        // Movement under 7 px on both axes counts as a tap; above zoom 7 the limit
                        // tightens to 2 px, since a small on-screen move covers fewer image pixels
                        // there.
                        if (abs < 7.0f && abs2 < 7.0f) {
                            i = 1;
                        } else {
                            i = 0;
                        }

                        if (this.zoomScale > 7.0f) {
                            if (abs >= 2.0f || abs2 >= 2.0f) {
                                i = 0;
                            } else {
                                i = 1;
                            }
                        }

                        // The gesture is discarded when a mode 0 gesture was zoomed, when it was a
                        // tap, or when it never passed the slop; otherwise addTouchPoint receives
                        // this event and, for a plain lift, commits the record. A cancel does not
                        // match any case in addTouchPoint's switch, so it commits nothing.
                        if ((this.zooming && this.operateMode == 0) || i != 0 || !this.hasMoved) {
                            clearPaths();
                        } else {
                            addTouchPoint(motionEvent2, x, y);
                        }
                    }

                    this.hasMoved = false;
                    if (this.innerView != null) {
                        this.innerView.invalidate();
                    }

                    if (this.zooming) {
                        // After a pinch, brush, dash, loupe and offset sizes are rescaled to the
                        // new zoom.
                        updateStrokeScale();
                    }

                    this.zooming = false;
                    break;
                }
                case 2: {
                    this.touchX = motionEvent2.getX();
                    this.touchY = motionEvent2.getY() + this.offsetY;
                    float dx = this.touchX - this.lastX;
                    float dy = this.touchY - this.lastY;
                    // Moves under 0.1 px on both axes are ignored for both zooming and drawing.
                    this.moved = Math.abs(dx) > 0.1f || Math.abs(dy) > 0.1f;

                    if (motionEvent2.getPointerCount() == 2 && this.moved) {
                        float x0 = motionEvent2.getX(0);
                        float x1 = motionEvent2.getX(1);
                        float y0 = motionEvent2.getY(0);
                        float y1 = motionEvent2.getY(1);
                        // Each finger's offset from where it was when the second finger went down;
                        // the pivot moves by minus the mean of the two on every move event.
                        double d = x0 - this.firstX;
                        double d2 = x1 - this.secondX;
                        double d3 = y0 - this.firstY;
                        double d4 = y1 - this.secondY;
                        if (this.zoomScale > 1.0f) {
                            // 双指移动缩放中心，限制在视图范围内
                            float pivotX = 0.0f;
                            float newPivotX = getPivotX() + -(float) (d2 / 2.0 + d / 2.0);
                            float pivotY = getPivotY() + -(float) (d4 / 2.0 + d3 / 2.0);
                            // The pivot stays at 0 when its new x is negative, x is capped at the
                            // view width and y at the view height, and y below 0 is set to 0 in
                            // the first three branches. Example: new pivot (-20, 30) becomes (0,
                            // 30).
                            if (newPivotX < 0.0f && pivotY < 0.0f) {
                                pivotY = 0.0f;
                            } else if (newPivotX > 0.0f && pivotY < 0.0f) {
                                pivotY = 0.0f;
                                pivotX = newPivotX > getWidth() ? getWidth() : newPivotX;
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

                        this.zooming = true;
                        // Example: spacing grows 100 px on a 1000 px wide view, so 100*3/1000 =
                        // 0.3 is added to zoomScale, then clamped to 1..8. initialDistance is then
                        // updated, so each move adds only its own growth.
                        double delta = (getSpacing(motionEvent2) - this.initialDistance) * 3.0;
                        this.initialDistance = getSpacing(motionEvent2);
                        float newScale = (float) (delta / getWidth() + this.zoomScale);
                        this.zoomScale = newScale;
                        if (newScale <= 1.0f) {
                            this.zoomScale = 1.0f;
                        } else if (newScale >= 8.0f) {
                            this.zoomScale = 8.0f;
                        }

                        setScale(this.zoomScale);
                        if (this.innerView != null) {
                            this.innerView.invalidate();
                        }
                    } else if (this.moved && !this.zooming) {
                        float absX = Math.abs(this.touchX - this.downX);
                        float absY = Math.abs(this.touchY - this.downY);
                        // The slop test passes once per gesture and uses thresholds that shrink
                        // with zoom: any movement from 7.5, half touchSlop (integer division)
                        // above 3, full touchSlop otherwise. With touchSlop 8, zoom 4 needs more
                        // than 4 px.
                        if (!this.hasMoved) {
                            float f2 = this.zoomScale;
                            if (f2 >= 7.5f) {
                                this.hasMoved = absX > 0.0f || absY > 0.0f;
                            } else if (f2 > 6.0f) {
                                this.hasMoved = absX > this.touchSlop / 2 || absY > this.touchSlop / 2;
                            } else if (f2 > 3.0f) {
                                this.hasMoved = absX > this.touchSlop / 2 || absY > this.touchSlop / 2;
                            } else {
                                this.hasMoved = absX > this.touchSlop || absY > this.touchSlop;
                            }
                        }

                        // Every real move marks the gesture pending, so the lift decides whether
                        // to commit it.
                        this.hasPendingAction = true;
                        addTouchPoint(motionEvent2, this.touchX, this.touchY);
                        if (this.innerView != null) {
                            this.innerView.invalidate();
                        }
                    }

                    this.lastX = this.touchX;
                    this.lastY = this.touchY;
                    break;
                }
                // Second finger down: records the anchors and spacing for pan and zoom, and drops
                // a stroke that had not yet passed the slop.
                case 5:
                    this.zooming = true;
                    if (motionEvent2.getPointerCount() == 2) {
                        this.firstX = motionEvent2.getX(0);
                        this.firstY = motionEvent2.getY(0);
                        this.secondX = motionEvent2.getX(1);
                        this.secondY = motionEvent2.getY(1);
                        this.initialDistance = getSpacing(motionEvent2);
                        if (!this.hasMoved) {
                            clearPaths();
                        }
                    }
                    break;
                case 6:
                    if (motionEvent2.getPointerCount() == 2) {
                        float x = motionEvent2.getX(0);
                        float y = motionEvent2.getY(0);
                        // A second-finger lift counts as still when the first pointer stayed
                        // within 50 px of its anchor; a still, undrawn gesture is cleared.
                        boolean still = Math.abs((double) (x - this.firstX)) < 50.0D
                                && Math.abs((double) (y - this.firstY)) < 50.0D;

                        if (!this.hasMoved && still) {
                            clearPaths();
                        }

                        this.firstX = 0.0f;
                        this.firstY = 0.0f;
                        this.secondX = 0.0f;
                        this.secondY = 0.0f;
                        // In mode 0 the outline is reset when a finger lifts so no half-drawn
                        // outline remains.
                        if (this.operateMode == 0) {
                            this.dashPath.reset();
                        }
                    }
                    break;
            }
        } else {
            // First finger down: fresh per-gesture paths, double-tap detection within 500 ms, and
            // positions reset so the first move's change is measured from the down point.
            this.isUp = false;
            this.moved = false;
            this.currentPath = new Path();
            this.currentMaskPath = new Path();
            this.downX = motionEvent2.getX();
            this.downY = motionEvent2.getY() + this.offsetY;
            this.doubleTap = System.currentTimeMillis() - this.lastTapTime < 500L;
            this.touchX = this.downX;
            this.lastX = this.downX;
            this.touchY = this.downY;
            this.lastY = this.downY;

            addTouchPoint(motionEvent2, this.downX, this.downY);
            if (this.innerView != null) {
                this.innerView.invalidate();
            }
        }

        // The copy is released and true returned, so the event is consumed.
        motionEvent2.recycle();
        return true;
    }

    /**
     * Fits the source into viewRect, keeping its aspect ratio and centring it; sourceRect must
     * already be set. Example: viewRect 1000x800 and source 2000x1000 give ratios 0.5 and 0.8, so
     * scale 0.5, a 1000x500 image, and offsets equal to the viewRect centre minus (500, 250).
     */
    public final void fitToView() {
        if (this.sourceBitmap != null) {
            this.bitmapMatrix.reset();
            this.baseScale = (1.0f * this.viewRect.width()) / ((float) this.sourceBitmap.getWidth());
            float height = (1.0f * this.viewRect.height()) / ((float) this.sourceBitmap.getHeight());
            float min = Math.min(this.baseScale, height);
            this.scale = min;
            this.bitmapMatrix.postScale(min, min);
            this.offsetX = this.viewRect.centerX() - (this.sourceRect.centerX() * this.scale);
            this.offsetYFit = this.viewRect.centerY() - (this.sourceRect.centerY() * this.scale);
            Matrix matrix = this.bitmapMatrix;
            float f = this.offsetX;
            float f2 = this.offsetYFit;
            matrix.postTranslate(f, f2);
            // Truncated to whole pixels; a 77 px brush at scale 0.5 gives 154.
            this.scaledStrokeWidth = (int) (this.strokeWidth / this.scale);
            this.touchX = this.viewWidth / 2;
            this.touchY = this.viewHeight / 2;
            // min starts at the view size and max at 0, so the first point sets all four;
            // getCropRectFScale stays empty until then because max is 0.
            this.minX = (float) this.viewWidth;
            this.minY = (float) this.viewHeight;
            this.maxX = 0.0f;
            this.maxY = 0.0f;
            invalidate();
        }
    }

    public Bitmap getAiBitmap() {
        return this.aiBitmap;
    }

    public int getBackgroundAlpha() {
        return this.backgroundAlpha;
    }

    public RectF getCropRectFScale() {
        RectF rectF = new RectF();
        // Any bound exactly 0 counts as unset and gives an empty rect.
        if (this.minX != 0.0f && this.minY != 0.0f && this.maxX != 0.0f && this.maxY != 0.0f) {
            // Widens the bounds by half the brush width, truncated. Example: strokeWidth 77 gives
            // 38, so bounds (100,200)-(300,400) become (62,162)-(338,438).
            int half = (int) this.strokeWidth / 2;
            float halfF = half;
            rectF.set((int) (this.minX - halfF), (int) (this.minY - halfF), (int) (this.maxX + halfF), (int) this.maxY + half);
        }
        return rectF;
    }

    public int getNextSize() {
        // Number of undone records that redo can bring back.
        return this.historyList.size() - this.historyIndex;
    }

    public float getOffset() {
        return this.offsetY;
    }

    public int getOperateMode() {
        return this.operateMode;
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

    /**
     * Adds one point of the current gesture: it maps the view point to source-image coordinates,
     * grows the bounds, extends the per-mode path and the gesture paths, and on a lift builds the
     * CutoutData record, updates both lists and notifies the listener.
     */
    public final void addTouchPoint(MotionEvent event, float x, float y) {
        Path path = this.strokePath;
        Path path2 = this.shapePath;
        Path path4 = this.dashPath;
        if (this.sourceBitmap != null && this.sourceRect != null) {
            Matrix matrix = this.tempMatrix;
            matrix.reset();

            float[] fArr = new float[2];
            fArr[0] = x;
            fArr[1] = y;

            // 将视图坐标换算为原图坐标
            float f = 1.0f / this.scale;
            matrix.postScale(f, f);
            RectF rectF = new RectF();
            matrix.mapRect(rectF, this.sourceRect);
            matrix.postTranslate(-rectF.left, -rectF.top);
            matrix.mapPoints(fArr);
            float f2 = fArr[0] - (this.offsetX * f);
            float f3 = fArr[1] - (this.offsetYFit * f);

            // Shape and mode 2 points do not grow the bounds used for cropping.
            if (!(this.operateMode == 2 || this.operateMode == 3)) {
                this.minX = Math.min(x, this.minX);
                this.minY = Math.min(y, this.minY);
                this.maxY = Math.max(y, this.maxY);
                this.maxX = Math.max(x, this.maxX);
            }

            // Switching on the full action means only single-pointer down, move and lift match;
            // pointer and cancel actions only grow the bounds.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (this.operateMode == 3) {
                        path2.lineTo(x, y);
                    } else if (this.operateMode == 1) {
                        path.lineTo(x, y);
                    } else if (this.operateMode == 0) {
                        path4.lineTo(x, y);
                    }
                    // The gesture paths are normally made on down; these checks create them if a
                    // move arrives first.
                    if (this.currentPath == null) {
                        this.currentPath = new Path();
                        this.currentPath.moveTo(x, y);
                        this.currentPath.lineTo(x, y);
                    }
                    this.currentPath.lineTo(x, y);

                    if (this.fillPath == null) {
                        this.fillPath = new Path();
                        this.fillPath.moveTo(f2, f2);
                    }
                    this.fillPath.lineTo(f2, f3);
                    if (this.currentMaskPath == null) {
                        this.currentMaskPath = new Path(null);
                        this.currentMaskPath.moveTo(f2, f2);
                    }
                    this.currentMaskPath.lineTo(f2, f3);
                    break;
                case MotionEvent.ACTION_DOWN:
                    this.currentPath = new Path();
                    this.currentMaskPath = new Path();
                    if (this.operateMode == 3) {
                        path2.moveTo(x, y);
                    } else if (this.operateMode == 1) {
                        // Brush and outline gestures clear canOperate; shape mode leaves it as is.
                        this.canOperate = false;
                        path.moveTo(x, y);
                    } else if (this.operateMode == 0) {
                        this.canOperate = false;
                        path4.moveTo(x, y);
                    }
                    this.currentPath.moveTo(x, y);
                    this.fillPath.moveTo(f2, f3);
                    this.currentMaskPath.moveTo(f2, f3);
                    break;
                case MotionEvent.ACTION_UP:
                    CutoutData data = new CutoutData();
                    // An outline is closed in every path so it can be filled, and its record width
                    // is 1; brush and shape records keep the current widths.
                    if (this.operateMode == 0) {
                        path4.close();
                        this.currentPath.close();
                        this.currentMaskPath.close();
                        this.fillPath.close();
                        data.strokeWidth = 1.0f;
                    } else {
                        data.strokeWidth = this.strokeWidth;
                        data.scaledStrokeWidth = this.scaledStrokeWidth;
                    }
                    data.mode = this.operateMode;
                    data.blurRadius = this.blurRadius;
                    // The record keeps the gesture path instances and the shared per-mode paths
                    // are reset, so the next gesture starts empty without changing stored records.
                    data.maskPath = this.currentMaskPath;
                    data.path = this.currentPath;
                    data.minX = this.minX;
                    data.maxX = this.maxX;
                    data.minY = this.minY;
                    data.maxY = this.maxY;
                    data.shapeFlag = this.shapeFlag;
                    this.cutoutList.add(data);
                    this.historyList.add(data);
                    path.reset();
                    this.fillPath.reset();
                    path2.reset();
                    path4.reset();
                    // Sizes differ only after an undo; historyList is then replaced by cutoutList,
                    // dropping the undone entries. Example: history 3, index 1, commit: cutoutList
                    // 2 and history 4, so history becomes the 2 applied records.
                    if (this.historyList.size() != this.cutoutList.size()) {
                        this.historyList.clear();
                        this.historyList.addAll(this.cutoutList);
                    }

                    this.historyIndex = this.historyList.size();
                    this.operateType = 2;
                    if (this.cutoutListener != null) {
                        getNextSize();
                        this.cutoutListener.onOperateTypeChanged(2);
                    }
                    // Only outline commits start a render task, and they set busy until it ends;
                    // other modes clear busy at once.
                    if (this.operateMode == 0) {
                        this.busy = true;
                        new CutoutRenderTask(this, 1).execute(new String[0]);
                    } else {
                        this.busy = false;
                    }
                    break;
            }
        }
    }

    public final void updateBlendBitmap(Bitmap bitmap) {
        // Needs a known view size; it draws sourceBitmap through bitmapMatrix into a view-sized
        // bitmap.
        if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
            this.blendBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.blendBitmap);
            Paint paint = new Paint();
            paint.setAlpha(this.backgroundAlpha);
            canvas.drawBitmap(this.sourceBitmap, this.bitmapMatrix, paint);
            float f = (1.0f * ((float) this.blendBitmap.getWidth())) / ((float) viewWidth);
            float height = (1.0f * ((float) this.blendBitmap.getHeight())) / ((float) viewHeight);
            this.blendMatrix.set(this.bitmapMatrix);
            // setScale replaces the whole matrix; with blendBitmap sized to the view both factors
            // are 1, so it draws at the view origin where bitmapMatrix already placed the image.
            this.blendMatrix.setScale(f, height);
        }
    }

    @Override
    public final void invalidate() {
        // innerView is null until the constructor assigns it, so the check covers calls made
        // before then.
        if (this.innerView != null) {
            this.innerView.invalidate();
        }
    }

    /**
     * Opens a layer over the whole view and draws committed records into it in list order: shape
     * strokes paint, and brush strokes clear what earlier shapes painted. It returns the save
     * count, and the caller must restoreToCount it to composite the layer.
     */
    public final int drawCutouts(Canvas canvas) {
        int saveCount = canvas.saveLayer(new RectF(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight), null, 31);
        Iterator<CutoutData> iterator = this.cutoutList.iterator();

        while (iterator.hasNext()) {
            CutoutData data = iterator.next();
            if (data.mode == 3) {
                shapePaint.setStyle(Paint.Style.STROKE);
                shapePaint.setMaskFilter(new BlurMaskFilter(data.blurRadius, BlurMaskFilter.Blur.NORMAL));
                shapePaint.setStrokeWidth(data.strokeWidth);
                canvas.drawPath(data.path, shapePaint);
            } else if (data.mode == 1) {
                strokePaint.setMaskFilter(new BlurMaskFilter(data.blurRadius, BlurMaskFilter.Blur.NORMAL));
                strokePaint.setStrokeWidth(data.strokeWidth);
                canvas.drawPath(data.path, strokePaint);
            }
        }
        return saveCount;
    }

    // 按内容区域裁剪，内容为空时按涂抹范围裁剪
    public final Bitmap cropBitmap(Bitmap bitmap) {
        int margin = CutoutMath.dpToPx(context, 10.0f);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            RectF rectF = BitmapUtils.getContentBounds(bitmap);
            // A non-empty content rect is widened by 10 dp on each side, truncated to whole
            // pixels.
            if (rectF.width() != 0.0f && rectF.height() != 0.0f) {
                float left = rectF.left;
                float marginF = margin;
                rectF.set((int) (left - marginF), (int) (rectF.top - marginF), (int) (rectF.right + marginF), (int) rectF.bottom + margin);
            } else {
                rectF = new RectF();
                RectF cropRectFScale = getCropRectFScale();
                // Otherwise the touch bounds are scaled from view to bitmap size; a 2000x1600
                // bitmap with a 1000x800 view doubles them.
                float scaleX = width * 1.0f / viewWidth;
                float scaleY = height * 1.0f / viewHeight;
                Matrix matrix = new Matrix();
                matrix.setScale(scaleX, scaleY);
                matrix.mapRect(rectF, cropRectFScale);
            }
            // The rect is clamped to the bitmap so createBitmap gets a valid region.
            if (rectF.left < 0.0f) {
                rectF.left = 0.0f;
            }
            if (rectF.top < 0.0f) {
                rectF.top = 0.0f;
            }
            float widthF = width;
            if (rectF.right > widthF) {
                rectF.right = widthF;
            }
            float heightF = height;
            if (rectF.bottom > heightF) {
                rectF.bottom = heightF;
            }
            if (rectF.width() > 0.0f && rectF.height() > 0.0f) {
                Bitmap cropped = Bitmap.createBitmap(bitmap, (int) rectF.left, (int) rectF.top, (int) rectF.width(),
                        (int) rectF.height());
                // The crop is copied onto a new transparent ARGB_8888 bitmap of the same size.
                Bitmap result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawColor(0);
                canvas.drawBitmap(cropped, 0.0f, 0.0f, null);
                return result;
            }
            // With an empty rect, or with no input bitmap, the source image is returned unchanged.
            return this.sourceBitmap;
        }
        return this.sourceBitmap;
    }

    public final CutoutParameter createCutoutParameter(String saveName, boolean changed) {
        // Defaults are set first and most are then overwritten from the view's state.
        CutoutParameter parameter = new CutoutParameter();
        ArrayList list = new ArrayList<>();
        parameter.cutoutList = list;
        ArrayList list1 = new ArrayList<>();
        parameter.historyList = list1;
        parameter.defaultColor = -16776961;
        parameter.offset = 0.0f;
        parameter.showPoint = false;
        parameter.pointRadius = 30;
        parameter.moved = false;
        parameter.useAi = true;
        parameter.minX = 0.0f;
        parameter.maxX = 0.0f;
        parameter.maxY = 0.0f;
        parameter.minY = 0.0f;
        parameter.toastShown = false;
        parameter.dashSize = 25;
        parameter.canOperate = true;
        parameter.changed = false;
        parameter.shapePosition = 0;
        parameter.shapeTitlePosition = 0;
        parameter.saved = false;
        parameter.saveName = saveName;
        parameter.historyIndex = this.historyIndex;
        ArrayList<CutoutData> list2 = this.historyList;
        if (list2 != null && list2.size() > 0) {
            // New lists are filled with the same CutoutData objects, so the parameter and the view
            // share records.
            list1.clear();
            list1.addAll(list2);
        }
        ArrayList<CutoutData> list3 = this.cutoutList;
        if (list3 != null && list3.size() > 0) {
            list.clear();
            list.addAll(list3);
        }
        parameter.maxY = this.maxY;
        parameter.minY = this.minY;
        parameter.minX = this.minX;
        parameter.maxX = this.maxX;
        // The unzoomed offset is saved, not the current zoomed one.
        parameter.offset = this.offsetBase;
        parameter.operateMode = this.operateMode;
        parameter.showPoint = this.showPoint;
        parameter.defaultColor = this.defaultColor;
        parameter.operateType = this.operateType;
        parameter.useAi = this.useAi;
        parameter.saveType = this.saveType;
        parameter.canOperate = this.canOperate;
        parameter.changed = changed;
        // Also resets this view's strokeWidth to the unzoomed dp value.
        parameter.strokeWidth = this.strokeWidth = CutoutMath.dpToPx(context, paintSizeDp);
        parameter.shapePosition = this.shapePosition;
        parameter.shapeTitlePosition = this.shapeTitlePosition;
        return parameter;
    }

    /**
     * Copies the base image and clears the inside of one outline: walking cutoutList from newest
     * to oldest, it counts mode 0 records and fills the target-th one's mask path with the CLEAR
     * paint. Example: modes [0,1,0,0] with target 2 pick index 2. A target of 0 or beyond the
     * count returns the copy unchanged.
     */
    public final Bitmap renderStep(int target) {
        // When AI is not in use sourceBitmap must be set.
        Bitmap baseCopy = (useAi && aiBitmap != null)
                ? aiBitmap.copy(aiBitmap.getConfig(), true)
                : sourceBitmap.copy(sourceBitmap.getConfig(), true);

        Canvas canvas = new Canvas(baseCopy);
        int deletedCount = 0;

        for (int i = cutoutList.size() - 1; i >= 0; i--) {
            CutoutData op = cutoutList.get(i);
            if (op.mode == MODE_NONE) {
                deletedCount++;
                hasShut = true;

                if (deletedCount == target) {
                    fillPaint.setMaskFilter(new BlurMaskFilter(op.blurRadius, BlurMaskFilter.Blur.NORMAL));
                    fillPaint.setStrokeWidth(op.strokeWidth);
                    fillPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(op.maskPath, fillPaint);
                    break;
                }
            }
        }

        // fillPaint goes back to an INNER blur and stroke style after the fill.
        fillPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
        fillPaint.setStyle(Paint.Style.STROKE);
        return baseCopy;
    }

    /**
     * Steps historyIndex back one, never below 0, rebuilds cutoutList from the start of
     * historyList and re-renders; it returns getSate either way, and while busy nothing changes.
     * Example: history 3 at index 3 gives index 2, two records, state 0.
     */
    public final int undo() {
        if (!this.busy) {
            this.busy = true;
            this.historyIndex--;
            if (this.historyIndex <= 0) {
                this.historyIndex = 0;
            }
            this.cutoutList.clear();
            for (int i = 0; i < this.historyIndex; i++) {
                this.cutoutList.add(this.historyList.get(i));
            }

            if (this.historyIndex == 0) {
                this.canOperate = true;
            }

            this.cachedBitmap = null;
            new CutoutRenderTask(this, 1).execute(new String[0]);
        }

        return getSate();
    }

    /**
     * Steps historyIndex forward one, never past the history size, and rebuilds and re-renders the
     * same way as undo.
     */
    public final int redo() {
        if (!this.busy) {
            this.busy = true;
            this.canOperate = false;
            this.historyIndex++;
            if (this.historyIndex >= this.historyList.size()) {
                this.historyIndex = this.historyList.size();
            }

            this.cutoutList.clear();
            for (int i = 0; i < this.historyIndex; i++) {
                this.cutoutList.add(this.historyList.get(i));
            }

            new CutoutRenderTask(this, 1).execute(new String[0]);
        }

        return this.getSate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // A zero height makes the view square, as tall as it is wide.
        setMeasuredDimension(width, height <= 0 ? width : height);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        float paddingF = this.padding;
        // viewRect is recomputed on every resize, but the fit itself runs only once.
        this.viewRect.set(paddingF, paddingF, w - this.padding, h - this.padding);
        if (this.sourceBitmap != null && this.needInit) {
            this.needInit = false;
            this.sourceRect = new RectF(0.0f, 0.0f, (float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight());
            fitToView();
            updateBlendBitmap(this.sourceBitmap);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Every touch reaching here is consumed.
        return true;
    }

    public final void clearPaths() {
        this.strokePath.reset();
        // currentMaskPath is null before the first gesture.
        if (currentMaskPath != null) {
            this.currentMaskPath.reset();
        }
        this.shapePath.reset();
        this.fillPath.reset();
        this.dashPath.reset();
    }

    // 根据缩放比例更新画笔尺寸
    public final void updateStrokeScale() {
        // Rescales every on-screen size by 1/zoomScale so it looks the same when zoomed. Example:
        // 84 px at zoom 2 gives strokeWidth 42, pointRadius 21, and offsetY -75 from an offsetBase
        // of -150.
        float size = CutoutMath.dpToPx(context, paintSizeDp);
        strokeWidth = size / zoomScale;

        scaledStrokeWidth = (int) (size / scale / zoomScale);

        pointRadius = size / 2.0f / zoomScale;
        pointPaint.setStrokeWidth(5.0f / zoomScale);
        offsetY = offsetBase / zoomScale;
        float dashStroke = dashWidth / zoomScale;
        float dash = dashBase / zoomScale;
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dash, dash}, dash / 2.0f);
        dashPaint.setPathEffect(dashPathEffect);
        dashPaint.setStrokeWidth(dashStroke);
        blurRadius = blurBase / zoomScale;
        fillPaint.setStrokeWidth(strokeWidth);
        shapePaint.setStrokeWidth(strokeWidth);
        loupeSize = (int) (loupeRadius * 2 / zoomScale);
        pointRadiusPx = (int) (pointRadiusBase / zoomScale);
        shadowRadius = baseShadowRadius / zoomScale;
        pointPaint.setShadowLayer(shadowRadius, shadowRadius, shadowRadius, pointColor);
    }

    public void setAiBitmap(Bitmap bitmap) {
        this.aiBitmap = bitmap;
        invalidate();
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        // The blend image is rebuilt so the new alpha shows.
        updateBlendBitmap(this.sourceBitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Fits the image now if the view is already sized; otherwise onSizeChanged does it.
        if (bitmap != null && this.needInit && this.viewWidth > 0 && this.viewHeight > 0) {
            this.needInit = false;
            this.sourceRect = new RectF(0.0f, 0.0f, (float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight());
            fitToView();
            updateBlendBitmap(this.sourceBitmap);
        }
    }

    public void setChangeAi(boolean z) {
    }

    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        if (cutoutParameter != null) {
            List list = cutoutParameter.historyList;
            if (list != null && list.size() > 0) {
                // Records are appended to the current lists without clearing them first.
                this.historyList.addAll(list);
            }
            List list1 = cutoutParameter.cutoutList;
            if (list1 != null && list1.size() > 0) {
                this.cutoutList.addAll(list1);
            }
            this.maxY = cutoutParameter.maxY;
            this.minY = cutoutParameter.minY;
            this.maxX = cutoutParameter.maxX;
            this.minX = cutoutParameter.minX;
            this.offsetBase = this.offsetY = cutoutParameter.offset;
            this.operateMode = cutoutParameter.operateMode;
            int type = this.operateType = cutoutParameter.operateType;
            this.useAi = cutoutParameter.useAi;
            this.saveType = cutoutParameter.saveType;
            this.canOperate = cutoutParameter.canOperate;
            this.historyIndex = cutoutParameter.historyIndex;
            this.shapeTitlePosition = cutoutParameter.shapeTitlePosition;
            this.shapePosition = cutoutParameter.shapePosition;
            if (this.cutoutListener != null) {
                getNextSize();
                this.cutoutListener.onOperateTypeChanged(type);
            }
            // A render task starts without setting busy.
            new CutoutRenderTask(this, 1).execute(new String[0]);
        }
    }

    public void setCutoutViewListener(CutoutViewListener listener) {
        this.cutoutListener = listener;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setGradientWidth(int i) {
        int i2 = 1;
        // A width of 0 becomes 1, so the blur radius is never 0.
        if (i != 0) {
            i2 = i;
        }
        this.blurBase = (float) i2;
        this.blurRadius = blurBase / zoomScale;
        invalidate();
    }

    public void setOffset(float offset) {
        this.offsetBase = offset;
        // The zoomed offset is recomputed from the new base at once.
        this.offsetY = offset / this.zoomScale;
        invalidate();
    }

    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
        if (operateMode == 3) {
            shapeFlag = true;
        } else {
            shapeFlag = false;
        }
    }

    public void setPaintSize(float f) {
        this.paintSize = f;
        this.paintSizeDp = f;
        // Example: 28 dp at density 3 is 84 px, which at zoom 2 gives strokeWidth 42 and, at scale
        // 0.5, scaledStrokeWidth 84.
        this.strokeWidth = ((float) CutoutMath.dpToPx(context, paintSize)) / zoomScale;
        this.scaledStrokeWidth = (int) (strokeWidth / scale);
        this.fillPaint.setStrokeWidth(strokeWidth);
        this.shapePaint.setStrokeWidth(strokeWidth);
        this.pointRadius = strokeWidth / 2.0f;
        this.ringPaint.setStrokeWidth(strokeWidth);
    }

    public void setSave(boolean z) {
        this.isSave = z;
    }

    public void setSaveName(String str) {
        this.saveName = str;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setScale(float scale) {
        // Scales this view as a whole around the current pivot; the pinch code moves the pivot.
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    public void setShowPoint(boolean z) {
        this.showPoint = z;
    }

    public void setUp(boolean z) {
        this.isUp = z;
    }

    public void setUseAi(boolean z) {
        this.useAi = z;
    }
}
