/*
 * Sizes the view to a rectangle of a chosen aspect ratio that fits inside the parent's space minus
 * padding, and hands layout, drawing and touch to an attached Editor. onMeasure calls computeSize,
 * which picks the ratio and lets fitEditor fill editorWidth and editorHeight. onLayout then turns
 * those sizes into layoutRect and passes it to the editor with the source and crop rectangles. The
 * ratio setters and setFinalSave request a new layout so the sizes are recomputed. setEditorSize,
 * by contrast, pins the sizes and stops them from being refitted.
 */
package com.fenvaro.layerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.fenvaro.cutoutbackgroud.R;

import editor.Editor;

import layer.InvalidateCallback;
import layer.LayerOverlay;

public class EditorView extends View implements InvalidateCallback {
    /**
     * Shared and mutable, so cropRect and layoutRect start as copies of it and writing to them
     * leaves this constant unchanged.
     */
    public static final RectF UNIT_RECT = new RectF(0, 0, 1, 1);
    private boolean laidOut;
    private Editor editor;
    /**
     * The default of 5 is replaced in the constructor by the editorPadding dimension, and it is
     * taken off both sides of each axis in computeSize.
     */
    private int padding = 5;
    private float radioBase = 0;
    /**
     * Ratio set by setRadio, as width divided by height; 0 means no forced ratio, so the crop or
     * source rectangle decides.
     */
    private float radio = 0;
    private int maxHeight, maxWidth;
    private boolean cropEnabled = false;
    /**
     * Its ratio 720 / 1280 = 0.5625 is used when cropping is off and no ratio is forced, and the
     * rectangle itself goes to editor.layout on every layout pass.
     */
    private RectF sourceRect = new RectF(0, 0, 720, 1280);
    private RectF cropRect = new RectF(UNIT_RECT);
    private RectF layoutRect = new RectF(UNIT_RECT);
    private int editorHeight, editorWidth;
    private boolean dragEnabled = false;
    private boolean zoomEnabled = true;
    private boolean skipLayout = false;
    private boolean exchangeMode = false;
    private int screenHeight = 0;
    /**
     * While true, fitEditor leaves editorWidth and editorHeight as they are, which keeps the
     * values set by setEditorSize.
     */
    private boolean finalSave = false;//重新测量长和宽 不根据裁剪区域
    private VelocityTracker velocityTracker;
    private boolean whiteBalanceMode = false;
    private boolean rotateView = false;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Read after super() so the resource value replaces the field default before the first
        // measure.
        padding = getResources().getDimensionPixelSize(R.dimen.layer_editor_padding);
        velocityTracker = VelocityTracker.obtain();
    }

    private void computeSize(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - padding * 2;
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - padding * 2;
        // With no usable height from the spec, screenHeight is used if positive, and otherwise the
        // width, which gives a square area; e.g. width 1000, height spec 0, screenHeight 0 gives a
        // 1000 x 1000 area.
        parentHeight = parentHeight > 0 ? parentHeight : 0 < screenHeight ? screenHeight : parentWidth;
        float radio;
        if (cropEnabled) {
            radio = cropRect.width() / cropRect.height();
        } else {
            radio = sourceRect.width() / sourceRect.height();
        }
        // A nonzero ratio from setRadio wins over the one just read from the rectangles.
        radio = this.radio != 0 ? this.radio : radio;
        fitEditor(parentWidth, parentHeight, radio);
    }

    /**
     * Fits the largest box of the given ratio inside width x height: ratio 0.5625 in 1000 x 800
     * takes height 800 and width (int)(800 * 0.5625) = 450, and 450 fits; ratio 2 in 1000 x 400
     * first tries 1000 x 500, then falls back to 800 x 400.
     */
    private void fitEditor(int width, int height, float radio) {
        if (!finalSave) {
            if (radio > 1) {//宽 > 高
                editorWidth = width;
                editorHeight = (int) (width / radio);
                if (editorHeight > height) {
                    editorHeight = height;
                    editorWidth = (int) (height * radio);
                }
            } else if (radio == 1) {//宽 == 高
                // The ratio is compared exactly with 1, and the shorter side becomes both sides.
                if (width >= height) {
                    editorWidth = height;
                    editorHeight = height;
                } else {
                    editorWidth = width;
                    editorHeight = width;
                }
            } else {//高 > 宽
                editorHeight = height;
                editorWidth = (int) (height * radio);
                if (editorWidth > width) {
                    editorWidth = width;
                    editorHeight = (int) (width * 1 / radio);
                }
            }
        }


        Log.e("EditorView", "getFinalBitmap mEditorWidth =" + editorWidth + " mEditorHeight=" + editorHeight);
    }

    @Override
    public void invalidateEditor() {
        postInvalidate();
    }

    /**
     * Sets finalSave before requestLayout, so the coming onMeasure keeps these sizes instead of
     * fitting them again; only setFinalSave(false) brings back fitting.
     */
    public void setEditorSize(int editorWidthInner, int editorHeightInner) {
        finalSave = true;
        editorWidth = editorWidthInner;
        editorHeight = editorHeightInner;
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public int getEditorHeight() {
        return editorHeight;
    }

    public int getEditorWidth() {
        return editorWidth;
    }


    public Bitmap getFinalBitmap() {
        return null;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The maximum bitmap sizes are known only after a draw, so getMaxHeight and getMaxWidth
        // return 0 before the first onDraw.
        if (canvas != null) {
            maxHeight = canvas.getMaximumBitmapHeight();
            maxWidth = canvas.getMaximumBitmapWidth();
        }
        if (editor != null) {
            editor.draw(canvas);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (4 == keyCode) {
            event.getAction();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (skipLayout) return;
        if (!laidOut) laidOut = true;
        // The rectangle starts at 0,0 in view coordinates; the left and top arguments are not
        // used.
        layoutRect.set(0, 0, editorWidth, editorHeight);
        if (editor != null) {
            editor.layout(layoutRect, sourceRect, cropRect, cropEnabled);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the view still has a measured size when skipLayout returns
        // early; otherwise the fitted size replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (skipLayout) return;
        computeSize(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(editorWidth, editorHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editor != null) {
            // The editor's return value decides whether this view keeps getting the rest of the
            // gesture; with no editor nothing is consumed.
            return editor.onTouch(event, dragEnabled, zoomEnabled);
        }
        return false;
    }

    public void setEditor(Editor loadEditor) {
        // Before the first layout getWidth and getHeight are still 0, so the resize is skipped and
        // onLayout lays the editor out later.
        if (laidOut) {
            if (loadEditor != null)
                loadEditor.resize(true, 0, 0, getWidth(), getHeight(), cropEnabled);
        }
        this.editor = loadEditor;
    }

    public void setExchangeMode(boolean exchangeMode) {
        this.exchangeMode = exchangeMode;
        requestLayout();
    }

    public void setFinalSave(boolean save) {
        this.finalSave = save;
        requestLayout();
    }

    public void setLayerOverEditor(LayerOverlay layerEditor) {
        if (laidOut) {
            if (layerEditor != null)
                layerEditor.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    public void setRadio(float radio) {
        this.radio = radio;
        requestLayout();
    }

    public void setRotateView(boolean rotateView) {
        this.rotateView = rotateView;
    }

    public void setScreenHeight(int screenHeight) {
        // Used only as a height fallback in computeSize, and it takes no effect until the next
        // measure because no layout is requested here.
        this.screenHeight = screenHeight;
    }

    public void setWBalanceMode(boolean balanceMode) {
        whiteBalanceMode = balanceMode;
        // The flag is stored even with no editor, but setEditor does not forward it, so an editor
        // attached later does not get it from here.
        if (editor != null) {
            editor.setWhiteBalanceMode(whiteBalanceMode);
            editor.refresh();
        }
    }

}
