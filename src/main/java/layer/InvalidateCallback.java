package layer;

/** The view that redraws when a layer changes. */
public interface InvalidateCallback {
    void invalidateEditor();
}
