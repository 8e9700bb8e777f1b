package dialog;

import android.view.View;

public interface OnTipDialogClickListener {
    /** The button's view: its id is R.id.negativeButton or R.id.positiveButton. */
    void onButtonClick(View view);
}
