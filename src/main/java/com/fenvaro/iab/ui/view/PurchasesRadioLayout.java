/*
 * Checkable layout that acts as a radio option: a toggle can check it but never uncheck it.
 */
package com.fenvaro.iab.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class PurchasesRadioLayout extends PurchasesCompoundLayout {
    public PurchasesRadioLayout(Context context) {
        super(context);
    }

    public PurchasesRadioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PurchasesRadioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void toggle() {
        // A toggle on a checked item does nothing, so only setChecked(false) clears it.
        if (!isChecked()) {
            super.toggle();
        }
    }
}
