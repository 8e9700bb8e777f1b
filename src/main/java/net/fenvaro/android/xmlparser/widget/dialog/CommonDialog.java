/*
 * A DialogFragment whose whole setup lives in a Builder, which build() hands to a new instance.
 * onCreate applies the style and cancelability. onCreateDialog either asks the create callback for
 * a Dialog or falls back to the default one. onCreateView inflates and binds an optional layout,
 * and onStart places, sizes and dims the window. The builder is kept only in a field, so every
 * hook also copes with it being null.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment set up by its Builder: either a layout that a view binder fills, or a dialog that a
 * callback creates; with its style, cancelling, gravity, dim and size.
 */
public class CommonDialog extends DialogFragment {
    /**
     * Called from onCreateView with the freshly inflated layout, before it is attached. The dialog
     * is passed too, so handlers can dismiss it.
     */
    public interface DialogViewBinder {
        void bindView(CommonDialog dialog, View view);
    }

    public interface DialogCancelCallback {
        void onCancel();
    }

    /**
     * Used instead of the default Dialog; while it is set, onCreate keeps STYLE_NORMAL.
     */
    public interface CreateDialogCallback {
        Dialog createDialog(Context context);
    }

    private Builder builder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder == null) {
            // Recreated by the system without its builder: nothing to show.
            dismissAllowingStateLoss();
            return;
        }
        // A dialog made by the callback has its content already, so its features can't change.
        setStyle(builder.createDialogCallback == null ? STYLE_NO_TITLE : STYLE_NORMAL, builder.style);
        setCancelable(builder.cancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With no callback, super builds the standard Dialog, and the view returned from
        // onCreateView is placed in it.
        Dialog dialog = builder != null && builder.createDialogCallback != null
                ? builder.createDialogCallback.createDialog(requireContext())
                : super.onCreateDialog(savedInstanceState);
        if (builder != null) {
            // Set here because the Dialog object exists only now. setCancelable in onCreate covers
            // back presses, while outside touches are set separately.
            dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null gives the fragment no view, which suits a dialog made by the callback;
        // layoutRes 0 means no layout was set.
        if (builder == null || builder.layoutRes == 0) {
            return null;
        }
        // attachToRoot is false, so the fragment attaches the view itself.
        View view = inflater.inflate(builder.layoutRes, container, false);
        if (builder.viewBinder != null) {
            builder.viewBinder.bindView(this, view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog or its window can be null, for example when the fragment is not shown as a
        // dialog, so both are checked before use.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null && builder != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = builder.gravity;
            // dimAmount runs from 0 (no dim) to 1 (fully dark), and it takes effect only with the
            // FLAG_DIM_BEHIND added below.
            params.dimAmount = builder.dimAmount;
            // width and height take pixel sizes or the LayoutParams constants MATCH_PARENT and
            // WRAP_CONTENT; both default to WRAP_CONTENT.
            params.width = builder.width;
            params.height = builder.height;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // onCancel runs on back press, outside touch or cancel(), but not on dismiss, so a
        // dismissal in code never reaches cancelCallback.
        super.onCancel(dialog);
        if (builder != null && builder.cancelCallback != null) {
            builder.cancelCallback.onCancel();
        }
    }

    public static class Builder {
        private final int style;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private int gravity = android.view.Gravity.CENTER;
        private float dimAmount = 0.5f;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int layoutRes;
        private DialogViewBinder viewBinder;
        private DialogCancelCallback cancelCallback;
        private CreateDialogCallback createDialogCallback;

        /**
         * Style 0 leaves the theme choice to DialogFragment's default.
         */
        public Builder() {
            this(0);
        }

        public Builder(int style) {
            this.style = style;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setViewBinder(DialogViewBinder viewBinder) {
            this.viewBinder = viewBinder;
            return this;
        }

        public Builder setCancelCallback(DialogCancelCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        public Builder setCreateDialogCallback(CreateDialogCallback createDialogCallback) {
            this.createDialogCallback = createDialogCallback;
            return this;
        }

        /**
         * The Builder is shared with the dialog, not copied, so setters called on it after build
         * still affect hooks that have not yet read it.
         */
        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
