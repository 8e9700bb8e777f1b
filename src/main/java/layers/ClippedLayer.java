package layers;

import core.EditorLayer;

/**
 * A layer drawn through a clip; for a thumbnail it is drawn whole (thumbnailMode) and update() applies
 * the mode.
 */
public abstract class ClippedLayer extends EditorLayer {
    public boolean thumbnailMode;

    public abstract void update();

    @Override
    public boolean isDrawnDirectly() {
        return false;
    }
}
