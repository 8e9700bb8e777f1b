package com.fenvaro.photos.gallery.simple.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.h1_2;
import androidx.core.view.D_2;
import androidx.core.view.M_2;
import androidx.core.view.q0_2;
import androidx.core.view.r0_2;
import androidx.core.view.s0_2;

import java.util.WeakHashMap;

import insets.InsetsListener;

public class FitSystemWindowLinearLayout extends LinearLayout {
    public static final int defaultVisibility = 0;

    public FitSystemWindowLinearLayout(Context context) {
        this(context, null);
    }

    public FitSystemWindowLinearLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FitSystemWindowLinearLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupForInsets(context);
    }

    /**
     * The listener is registered on every API level; only the window and system UI setup differ by
     * version.
     */
    private void setupForInsets(Context context) {
        InsetsListener listener = new InsetsListener(this, 8);
        WeakHashMap viewMap = M_2.a;
        D_2.l(this, listener);
        // From API 30 the window's controller is configured, and only when the context is an
        // Activity. Other contexts get just the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (context instanceof Activity) {
                Activity a = (Activity) context;
                Window window = a.getWindow();
                h1_2 h1 = new h1_2(this);
                if (Build.VERSION.SDK_INT >= 35) {
                    s0_2 d = new s0_2(window, h1);
                    d.r(2);
                } else if (Build.VERSION.SDK_INT >= 30) {
                    r0_2 d = new r0_2(window, h1);
                    d.r(2);
                } else {
                    q0_2 d = new q0_2(window, h1);
                    d.r(2);
                }
            }
        } else
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
