/*
 * Holds the cutout elements in draw order, the selected element and the latest loaded one, plus
 * the shape, background and cutout parameters the screen sets and reads. createLoadTask returns a
 * task whose success callback builds a CutoutElement, optionally fits it, appends it, selects it
 * and notifies the Listener. draw paints the elements in list order, then a white outline around
 * the selection. onTouch follows one gesture from down to up: moves drag the selected element by
 * fractions of the bounds, and an up with no drag is handled as a tap.
 */
package layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenvaro.cutout.model.CutoutParameter;

import java.util.ArrayList;
import java.util.List;

import background.BackgroundTask;
import cutout.CutoutElement;
import editor.Editor;
import element.BaseElement;
import entity.StencilItem;
import param.BackgroundParam;
import param.ShapeParam;
import param.StrokeItem;
import task.EditTask;
import task.ResultListener;

/**
 * The cutout layer: its elements (the cutout and its copies), the selected one, and the canvas
 * shape and background chosen for them. A drag moves the selected element; a tap on its top-right
 * corner copies it, a tap beside every element clears the selection.
 */
public class CutoutController extends LayerOverlay {
    private final Editor editor;
    private final List<CutoutElement> elements = new ArrayList<>();
    private final Paint selectionPaint = new Paint();
    private Listener listener;
    /**
     * Null when nothing is selected; draw, dragging, setStroke and applyStencilPosition all skip
     * it then.
     */
    private CutoutElement selected;
    /**
     * The element from the latest successful load, kept even when the selection moves elsewhere.
     */
    private CutoutElement loaded;
    private CutoutElement sourceElement;
    /**
     * Passed as the size limit to every load's BackgroundTask.
     */
    private int maxBitmapSize = 1440;
    private boolean autoFit;
    private int mode;
    private boolean selectionVisible = true;
    private ShapeParam shapeParam = new ShapeParam();
    private BackgroundParam backgroundParam = new BackgroundParam();
    private CutoutParameter cutoutParameter;
    private boolean cutoutChanged;
    /**
     * Pointer position of the previous event, so each move shifts by the change since that event,
     * not since down.
     */
    private float lastX, lastY;
    /**
     * Set only when a move actually shifts an element, so moves with nothing draggable still end
     * as a tap.
     */
    private boolean moved;

    public CutoutController(Context context, Editor editor) {
        this.editor = editor;
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setStrokeWidth(2);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    /** Decodes the cutout at path into a new element; canUndo marks a load the user made (a copy, a new photo). */
    public EditTask createLoadTask(String path, boolean canUndo) {
        // Fires when the task is built, before any decoding.
        if (listener != null) {
            listener.onLoadStarted();
        }
        // 0 fills the slot that PhotoBackgroundLayer fills with its blur radius.
        BackgroundTask task = new BackgroundTask(path, 0, maxBitmapSize);
        task.setResultListener(new ResultListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                CutoutElement element = new CutoutElement(editor, path, result);
                // Uses the parameter current when the result arrives, which is null if none was
                // ever set.
                element.setCutoutParameter(cutoutParameter);
                if (autoFit) {
                    fit(element);
                }
                sourceElement = null;
                elements.add(element);
                loaded = element;
                // The element is added before it is selected, so the listener sees it already in
                // the list.
                select(element);
                if (listener != null) {
                    listener.onLoadFinished();
                    if (canUndo) {
                        // Only user-made loads report undo; other loads leave the undo state as it
                        // is.
                        listener.onUndoStateChanged(true);
                    }
                }
                editor.refresh();
            }

            // A failed decode adds nothing and sends no listener call.
            @Override
            public void onFailure() {
            }
        });
        return task;
    }

    private void fit(CutoutElement element) {
        element.centerXY(0.5f, 0.5f);
        // Height over width of the canvas, falling back to 16:9 while the bounds are still empty.
        float ratio = bounds.width() > 0 && bounds.height() > 0 ? bounds.height() / bounds.width() : 16f / 9f;
        // For 1080x1920 bounds (ratio 1.78), a 500x1000 bitmap gives 0.8*1.78*0.5 = 0.71; a
        // 1000x500 bitmap gives 2.84, which is capped at 0.8.
        Bitmap bitmap = element.getSourceBitmap();
        // 80% of the canvas on the side that fills it first.
        element.setWidthPart(Math.min(0.8f, 0.8f * ratio * bitmap.getWidth() / bitmap.getHeight()));
    }

    private void select(CutoutElement element) {
        selected = element;
        if (listener != null) {
            listener.onElementSelected(element);
        }
    }

    public BaseElement getSelectedElement() {
        return selected;
    }

    public List<CutoutElement> getElements() {
        return elements;
    }

    public CutoutElement getLoadedElement() {
        return loaded;
    }

    public void setSourceElement(CutoutElement sourceElement) {
        this.sourceElement = sourceElement;
    }

    public void resetElementPosition() {
        for (CutoutElement element : elements) {
            fit(element);
        }
        editor.refresh();
    }

    /** Puts the selected element's centre where the stencil places it (x, y in the stencil's pixels). */
    public void applyStencilPosition(StencilItem item, int x, int y) {
        // The size check keeps the divisions below from dividing by zero; for example, x = 540 on
        // a 1080-wide stencil gives centre 0.5.
        if (selected != null && item.getWidth() > 0 && item.getHeight() > 0) {
            selected.centerXY(x * 1f / item.getWidth(), y * 1f / item.getHeight());
            editor.refresh();
        }
    }

    public void setStroke(StrokeItem strokeItem, int index) {
        if (selected != null) {
            selected.setStrokePosition(index);
            selected.setStroke(strokeItem);
        }
    }

    public ShapeParam getShapeParam() {
        return shapeParam;
    }

    public void setShapeParam(ShapeParam shapeParam) {
        this.shapeParam = shapeParam;
    }

    public BackgroundParam getBackgroundParam() {
        return backgroundParam;
    }

    public void setBackgroundParam(BackgroundParam backgroundParam) {
        this.backgroundParam = backgroundParam;
    }

    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        this.cutoutParameter = cutoutParameter;
    }

    public void setCutoutChanged(boolean cutoutChanged) {
        this.cutoutChanged = cutoutChanged;
    }

    public void clearSelection() {
        selected = null;
        editor.refresh();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSelectionVisible(boolean selectionVisible) {
        this.selectionVisible = selectionVisible;
        editor.refresh();
    }

    @Override
    public void draw(Canvas canvas) {
        // Later elements paint over earlier ones, which is why tap searches from the end.
        for (CutoutElement element : elements) {
            element.draw(canvas, bounds);
        }
        if (selected != null && selectionVisible) {
            canvas.drawRect(selected.getRect(bounds), selectionPaint);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Drags only a selected element whose getState() is 8. Pixel deltas become
                // fractions of the bounds: 108 px on a 1080-wide canvas moves the centre by 0.1.
                if (selected != null && selected.getState() == 8 && bounds.width() > 0) {
                    selected.centerXY(selected.centerX() + (x - lastX) / bounds.width(),
                            selected.centerY() + (y - lastY) / bounds.height());
                    moved = true;
                    editor.refresh();
                }
                // Updated even when nothing moves, so a drag that starts later does not jump.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    tap(x, y);
                }
                return true;
            // Other actions, such as cancel, are not consumed and leave moved as it is.
            default:
                return false;
        }
    }

    private void tap(float x, float y) {
        if (selected != null && listener != null) {
            RectF rect = selected.getRect(bounds);
            // Half-size of the copy hotspot: a twelfth of the canvas width, at least 24 px (90 px
            // on a 1080-wide canvas).
            float handle = Math.max(24, bounds.width() / 12);
            // The corner is checked before the hit test, so a tap there copies even over another
            // element and leaves the selection unchanged.
            if (Math.abs(x - rect.right) < handle && Math.abs(y - rect.top) < handle) {
                listener.onCopyLayer();
                return;
            }
        }
        // Searches from the end so that the topmost element under the tap wins.
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (elements.get(i).getRect(bounds).contains(x, y)) {
                select(elements.get(i));
                editor.refresh();
                return;
            }
        }
        // Reached only when no element contains the tap.
        clearSelection();
        if (listener != null) {
            listener.onElementCleared();
        }
    }

    /** What the cutout layer tells its screen. */
    public interface Listener {
        void onElementSelected(CutoutElement element);

        void onCopyLayer();

        void onLoadFinished();

        void onLoadStarted();

        void onElementCleared();

        void onUndoStateChanged(boolean canUndo);

        void onRedoStateChanged(boolean canRedo);

        void onEditIndexChanged(int editIndex);
    }
}
