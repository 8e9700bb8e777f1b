/*
 * Holds the layers of a LayerManager and keeps each one sized to one shared rectangle, which
 * layout and resize set. draw paints the layers in list order, bottom first. onTouch offers an
 * event to the layers from the last one back and stops at the first that consumes it. Every draw,
 * touch and resize first re-applies the rectangle to all layers, so a layer added in between still
 * gets the current bounds. Redraws go through the attached EditorView.
 */
package editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenvaro.layerlib.EditorView;

import java.util.List;

import layer.LayerOverlay;
import listener.EditCallbackProvider;

/** Lays out, draws and touches the layers of its LayerManager, bottom to top (touch top first). */
public class EditorImpl implements Editor {
    private final LayerManager layerManager = new LayerManager();
    /**
     * Stays all zero until layout or resize sets it, and every layer gets exactly these bounds.
     */
    private final RectF bounds = new RectF();
    private final EditCallbackProvider provider;
    private EditorView view;
    private boolean selectionVisible = true;

    public EditorImpl(Context context, EditCallbackProvider provider) {
        this.provider = provider;
    }

    @Override
    public LayerManager getLayerManager() {
        return layerManager;
    }

    @Override
    public void attachView(EditorView view) {
        this.view = view;
    }

    @Override
    public void setSelectionVisible(boolean visible) {
        selectionVisible = visible;
        refresh();
    }

    public boolean isSelectionVisible() {
        return selectionVisible;
    }

    @Override
    public void draw(Canvas canvas) {
        layoutLayers();
        for (LayerOverlay layer : layerManager.getLayers()) {
            layer.draw(canvas);
        }
    }

    @Override
    public void layout(RectF layoutRect, RectF sourceRect, RectF cropRect, boolean cropEnabled) {
        bounds.set(layoutRect);
        layoutLayers();
        refresh();
    }

    @Override
    public boolean onTouch(MotionEvent event, boolean dragEnabled, boolean zoomEnabled) {
        layoutLayers();
        List<LayerOverlay> layers = layerManager.getLayers();
        // Walks from the top of the stack down, so of two overlapping layers the one drawn last
        // gets the event first.
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).onTouch(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resize(boolean changed, int left, int top, int right, int bottom, boolean cropEnabled) {
        // Integer view edges become float bounds; for example 0, 0, 1080, 1440 is passed to every
        // layer unchanged.
        bounds.set(left, top, right, bottom);
        layoutLayers();
        refresh();
    }

    private void layoutLayers() {
        for (LayerOverlay layer : layerManager.getLayers()) {
            layer.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    @Override
    public void setWhiteBalanceMode(boolean whiteBalanceMode) {
    }

    @Override
    public void refresh() {
        // Before attachView there is no view, so refresh does nothing.
        if (view != null) {
            view.invalidateEditor();
        }
    }
}
