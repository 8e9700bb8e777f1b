package com.fenvaro.cutout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Plain drawing view that the shape mask view builds on. */
public class AlgorithmView extends View {
    public AlgorithmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
