/*
 * A RelativeLayout that acts as a checkable button: a click flips its checked state, and each real
 * change of state is reported to widgetListener when one is set.
 */
package com.fenvaro.iab.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A layout that is checked like a CompoundButton: a tap toggles it, and the group that holds it is told.
 */
public class PurchasesCompoundLayout extends RelativeLayout implements Checkable {
    public interface OnCheckedChangeWidgetListener {
        void onCheckedChanged(PurchasesCompoundLayout layout, boolean isChecked);
    }

    private boolean checked;
    /**
     * Package-private, so code in this package can attach itself without a public setter; null
     * means changes go unreported.
     */
    OnCheckedChangeWidgetListener widgetListener;

    public PurchasesCompoundLayout(Context context) {
        super(context);
        setClickable(true);
    }

    public PurchasesCompoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public PurchasesCompoundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick lets any click listener already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Equal values return early, so a listener that sets the same state again inside its
        // callback does not loop back into itself.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (widgetListener != null) {
                widgetListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
