package layer;

import java.util.ArrayList;

import core.EditorLayer;

/** The editor's layers, bottom first, and the selected one. */
public class LayerStack {
    public final ArrayList<EditorLayer> layers = new ArrayList<>();
    public EditorLayer selectedLayer;

    public EditorLayer get(int index) {
        return layers.get(index);
    }

    public void add(EditorLayer layer) {
        layers.add(layer);
    }

    /** Selects the layer at index; an index out of the stack selects none. */
    public void select(int index) {
        selectedLayer = index >= 0 && index < layers.size() ? layers.get(index) : null;
    }
}
