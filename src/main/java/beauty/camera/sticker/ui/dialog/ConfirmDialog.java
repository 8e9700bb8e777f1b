package beauty.camera.sticker.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import beauty.camera.sticker.ui.dialog.callback.ConfirmCallback;

/** Asks the user to confirm an action with a message, OK and Cancel. */
public class ConfirmDialog extends DialogFragment {
    private String message;
    private ConfirmCallback callback;

    public static ConfirmDialog newInstance(String message, ConfirmCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.message = message;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Recreated by the system without its message and callback: nothing would hear the answer.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onConfirm())
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.onCancel())
                .create();
    }
}
