package core;

import android.graphics.Canvas;

/** One layer of the editor's picture: its size and how it draws itself. */
public abstract class EditorLayer {
    public abstract float getLayerWidth();

    public abstract float getLayerHeight();

    public abstract void draw(Canvas canvas);

    /** False for layers that must be prepared for a thumbnail first (ClippedLayer). */
    public boolean isDrawnDirectly() {
        return true;
    }
}
