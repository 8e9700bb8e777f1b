package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.camera.sticker.photoeditor.R;

/**
 * A dialog with an icon, a title, a message and two buttons. A click on either button dismisses the
 * dialog and is passed to the listener. Callers wire their action to negativeButton and an empty
 * "ignore" to positiveButton, so the first text (the dismissing one, e.g. "Cancel") labels
 * positiveButton and the second (the action, e.g. "Allow") labels negativeButton.
 */
public class TipDialog extends Dialog implements View.OnClickListener {
    private final String dismissText;
    private final String title;
    private final String message;
    private final String actionText;
    private final int iconRes;
    private final OnTipDialogClickListener listener;

    public TipDialog(Context context, int themeResId, String dismissText, String title, String message,
                     String actionText, int iconRes, OnTipDialogClickListener listener) {
        super(context, themeResId);
        this.dismissText = dismissText;
        this.title = title;
        this.message = message;
        this.actionText = actionText;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        ((ImageView) findViewById(R.id.tip_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.tip_title)).setText(title);
        ((TextView) findViewById(R.id.tip_message)).setText(message);
        TextView negative = findViewById(R.id.negativeButton);
        negative.setText(actionText);
        negative.setOnClickListener(this);
        TextView positive = findViewById(R.id.positiveButton);
        positive.setText(dismissText);
        positive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onButtonClick(view);
        }
    }
}
