/*
 * Confirms leaving the editor. show builds and shows a new AlertDialog on each call and keeps the
 * latest one so dismiss can close it. Only the positive button reaches the listener; the negative
 * button just closes the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.fenvaro.cutoutbackgroud.R;

/** Asks before leaving the editor and losing the edit. */
public class ExitDialog {
    private final Context context;
    private OnConfirmListener listener;
    private AlertDialog dialog;

    public ExitDialog(Context context) {
        this.context = context;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Replaces the stored dialog, so dismiss closes only the most recently shown one.
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.cutout_exit_message)
                .setPositiveButton(R.string.cutout_exit_confirm, (d, which) -> {
                    // The listener is read at click time, so one set after show is still called.
                    // If none is set, the button only dismisses.
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.cutout_exit_cancel, null)
                .show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
