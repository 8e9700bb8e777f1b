package animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import core.EditorLayer;
import layer.LayerStack;

/**
 * The photo editor's engine as EditorView holds it: the layer stack and its selection, the touch, pinch
 * and gesture handling for the picture, and drawing the layers fitted into the view. Also the holder of
 * the crop animator. The picture is the source (or crop) rectangle that EditorView lays out; each layer
 * is drawn scaled from its own size to the view, under the pan and zoom of the gestures.
 */
public class CropAnimationHolder {
    public CropAnimator animator;
    public final LayerStack layerStack = new LayerStack();
    public EditorLayer currentLayer;
    public boolean hasSelectedLayer;
    public boolean whiteBalanceMode;
    public boolean layerSelectable = true;
    public boolean scaleActive;
    public boolean rotateActive;
    /** The pan and zoom of the picture in the view. */
    public final Matrix transform = new Matrix();
    public final RectF viewBounds = new RectF();
    public final RectF pictureRect = new RectF();
    public TouchHandler touchHandler;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /** The view that shows the engine (EditorView), told to redraw. */
    public layer.CropAnimator view;

    public CropAnimationHolder() {
    }

    public CropAnimationHolder(Context context) {
        touchHandler = new TouchHandler(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaleActive = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                transform.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidateLayers();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaleActive = false;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(android.view.MotionEvent e) {
                transform.reset();
                invalidateLayers();
                return true;
            }
        });
    }

    /** The view is laid out at viewRect over the picture (the crop rectangle when useCropRect, else the source). */
    public void updateLayout(RectF viewRect, RectF sourceRect, RectF cropRect, boolean useCropRect) {
        viewBounds.set(viewRect);
        pictureRect.set(useCropRect ? cropRect : sourceRect);
    }

    public void draw(Canvas canvas) {
        if (canvas == null || viewBounds.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.concat(transform);
        for (EditorLayer layer : layerStack.layers) {
            if (layer.getLayerWidth() <= 0 || layer.getLayerHeight() <= 0) {
                continue;
            }
            canvas.save();
            canvas.translate(viewBounds.left, viewBounds.top);
            canvas.scale(viewBounds.width() / layer.getLayerWidth(), viewBounds.height() / layer.getLayerHeight());
            layer.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    public void invalidateLayers() {
        if (view != null) {
            view.refresh();
        }
    }
}
