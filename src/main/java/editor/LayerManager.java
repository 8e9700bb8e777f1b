package editor;

import java.util.ArrayList;
import java.util.List;

import layer.LayerOverlay;

/** The editor's layers, bottom first, and the selected one. */
public class LayerManager {
    private final List<LayerOverlay> layers = new ArrayList<>();
    private int selected = -1;

    /** Adds a layer on top; false if it is there already. */
    public boolean addPlugin(LayerOverlay layer) {
        if (layer == null || layers.contains(layer)) {
            return false;
        }
        return layers.add(layer);
    }

    public void select(int index) {
        selected = index;
    }

    public int getSelected() {
        return selected;
    }

    public List<LayerOverlay> getLayers() {
        return layers;
    }
}
