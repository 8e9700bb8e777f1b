/*
 * Builds a folder-confirm dialog in code, without a layout file: a vertical column with an
 * optional title, the path field, and a right-aligned Cancel and OK row. The constructor only
 * stores the colours and texts, and onCreate builds the views from them, so pathEdit and okButton
 * are null until the dialog is first shown. OK reads the path from the field at the moment it is
 * tapped.
 */
package com.fenvaro.lib.photos.editor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirms the storage folder: shows the path (editable when editable is set), and OK hands the path
 * to selectListener; Cancel only closes. createFolder and maxLength are taken for the callers' form and
 * not used here.
 */
public class PathPickerDialog extends Dialog {
    public interface OnPathSelectedListener {
        void onPathSelected(String path);
    }

    private final int backgroundColor;
    private final int textColor;
    private final String title;
    private final String path;
    private final boolean editable;
    private final String hint;
    /**
     * Set by the caller. It is read only when OK is tapped, so it can be assigned at any time
     * before that.
     */
    public OnPathSelectedListener selectListener;
    public EditText pathEdit;
    public Button okButton;

    public PathPickerDialog(Context context, int backgroundColor, int textColor, String title, String path,
                            boolean editable, boolean createFolder, String hint, int maxLength, boolean cancelable) {
        super(context);
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.title = title;
        this.path = path;
        this.editable = editable;
        this.hint = hint;
        // With cancelable false, back and outside touches leave the dialog open. Of the two
        // buttons, only Cancel calls dismiss.
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);
        // A null or empty title adds no title view, so the path field sits at the top.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(textColor);
            root.addView(titleView);
        }
        pathEdit = new EditText(context);
        pathEdit.setText(path);
        pathEdit.setHint(hint);
        pathEdit.setTextColor(textColor);
        // A disabled field still shows the path but can't be typed into, so OK hands back the path
        // exactly as given.
        pathEdit.setEnabled(editable);
        root.addView(pathEdit);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> dismiss());
        okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        // OK does not dismiss the dialog; closing after a choice is left to the listener. With no
        // listener set, the tap does nothing.
        okButton.setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onPathSelected(pathEdit.getText().toString());
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        root.addView(buttons);
        setContentView(root);
    }
}
