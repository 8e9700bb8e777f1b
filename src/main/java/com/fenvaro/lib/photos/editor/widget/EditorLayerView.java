/*
 * Shows a small square thumbnail of an editor layer. setLayer renders the layer once into an
 * offscreen bitmap at the layer's full size, and onDraw scales that bitmap into a layerSize
 * square. The view always measures to that square, whatever the layout asks.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import core.EditorLayer;
import layers.ClippedLayer;

public class EditorLayerView extends View {
    public int layerSize = 32;
    public Canvas layerCanvas;
    public Bitmap layerBitmap;
    public final Matrix scaleMatrix;

    public EditorLayer layer;

    public EditorLayerView(Context context) {
        this(context, null);
    }

    public EditorLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleMatrix = new Matrix();
        // 46 dp converted to pixels; for example, density 3 gives 138.5, which truncates to 138.
        layerSize = (int) (46.0F * getContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public void setLayer(EditorLayer layer) {
        this.layer = layer;
        // A null layer only clears the field; the previous bitmap stays and is still drawn.
        if (layer != null) {
            try {
                // ARGB_4444 halves the memory of ARGB_8888; if allocation runs out of memory,
                // layerBitmap is cleared.
                layerBitmap = Bitmap.createBitmap((int) layer.getLayerWidth(), (int) this.layer.getLayerHeight(), Bitmap.Config.ARGB_4444);
                renderLayer();
            } catch (OutOfMemoryError e) {
                layerBitmap = null;
                invalidate();
            }
        }
    }

    public final void renderLayer() {
        if (layerBitmap != null) {
            layerCanvas = new Canvas(layerBitmap);
            // A layer not drawn directly is cast to ClippedLayer and put into thumbnail mode only
            // for this draw. It is then switched back and updated again so its normal rendering is
            // restored.
            if (layer.isDrawnDirectly()) {
                layer.draw(layerCanvas);
            } else {
                ClippedLayer innerLayer = (ClippedLayer) layer;
                innerLayer.thumbnailMode = true;
                innerLayer.update();
                layer.draw(layerCanvas);
                innerLayer.thumbnailMode = false;
                innerLayer.update();
            }
            // Separate x and y factors squash the bitmap into the square without keeping its
            // aspect ratio. For example, a 1000x500 layer at size 138 scales by 0.138 and 0.276.
            float scale0 = layerSize / layer.getLayerWidth();
            float scale1 = layerSize / layer.getLayerHeight();
            scaleMatrix.setScale(scale0, scale1);
            invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layerBitmap != null) {
            canvas.drawBitmap(layerBitmap, scaleMatrix, null);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured size so the view is always a layerSize square.
        setMeasuredDimension(layerSize, layerSize);
    }
}
