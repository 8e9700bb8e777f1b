package listener;

/** Told by the manual cutout view when its undo state changes and when the placed shape goes. */
public interface CutoutListener {
    void onStateChanged(int state);

    void onShapeCleared();
}
