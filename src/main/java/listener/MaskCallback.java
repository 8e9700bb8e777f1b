package listener;

/** What the save panel tells the editor. */
public interface MaskCallback {
    void onMaskClosed();

    void onSaveDone();
}
