package beauty.camera.sticker.ui.dialog.callback;

/** The answer to a ConfirmDialog. */
public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}
