package com.fenvaro.iab.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Layout parameters of PurchasesRadioLayoutGroup's children: wrap content unless the layout says otherwise. */
public class RadioLayoutParams extends LinearLayout.LayoutParams {
    public RadioLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioLayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
    }
}
