/*
 * Declares what a layer editor must give its EditorView: access to its layers, drawing onto a
 * canvas, layout and resize with the crop state, and touch handling with separate flags that allow
 * dragging and zooming.
 */
package editor;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenvaro.layerlib.EditorView;

/** The layer editor behind an EditorView: its layers, their layout, drawing and touch. */
public interface Editor {
    LayerManager getLayerManager();

    void attachView(EditorView view);

    void setSelectionVisible(boolean visible);

    void draw(Canvas canvas);

    void layout(RectF layoutRect, RectF sourceRect, RectF cropRect, boolean cropEnabled);

    boolean onTouch(MotionEvent event, boolean dragEnabled, boolean zoomEnabled);

    void resize(boolean changed, int left, int top, int right, int bottom, boolean cropEnabled);

    void setWhiteBalanceMode(boolean whiteBalanceMode);

    void refresh();
}
