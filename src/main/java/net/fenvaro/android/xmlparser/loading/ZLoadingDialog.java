/*
 * Builds a plain Dialog holding a vertical layout: an indeterminate ProgressBar above a hint
 * TextView. The setters store settings and return this for chaining. create reads those settings
 * only at the moment it is called, so later setter calls do not change dialogs that were already
 * built.
 */
package net.fenvaro.android.xmlparser.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A loading dialog: a spinning indicator over a hint, built from its settings. */
public class ZLoadingDialog {
    private final Context context;
    private Z_TYPE type = Z_TYPE.CIRCLE;
    /**
     * Until set, loadingColor and hintTextColor are 0, which as a colour int is fully transparent,
     * so the spinner and hint are invisible without their setters.
     */
    private int loadingColor;
    private String hintText = "";
    /**
     * Measured in scaled pixels (sp), because setTextSize with a single argument uses that unit.
     */
    private float hintTextSize = 14f;
    private int hintTextColor;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        this.type = type;
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        this.loadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        this.hintText = text;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        this.hintTextSize = size;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        this.hintTextColor = color;
        return this;
    }

    public Dialog create() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels for the current density; for example, at density 2.0 this gives
        // 48 px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminateTintList(ColorStateList.valueOf(loadingColor));
        TextView hint = new TextView(context);
        hint.setText(hintText);
        hint.setTextSize(hintTextSize);
        hint.setTextColor(hintTextColor);
        layout.addView(progress);
        layout.addView(hint);
        // Each create call returns a new Dialog, which the caller then shows and dismisses.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        return dialog;
    }
}
