package com.fenvaro.photos.gallery.simple.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.h1_2;
import androidx.core.view.B_2;
import androidx.core.view.D_2;
import androidx.core.view.M_2;
import androidx.core.view.q0_2;
import androidx.core.view.r0_2;
import androidx.core.view.s0_2;

import java.util.WeakHashMap;

import insets.InsetsListener;

public class SelectDetailFitSystemLayout extends FrameLayout {

    public final static int defaultVisibility = 0;
    public ViewGroup detailContainer;

    public SelectDetailFitSystemLayout(Context context) {
        this(context, null);
    }

    public SelectDetailFitSystemLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SelectDetailFitSystemLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupForInsets(context);
    }

    private void setupForInsets(Context context) {
        InsetsListener listener = new InsetsListener(this, 9);
        WeakHashMap viewMap = M_2.a;
        D_2.l(this, listener);
        // This extra call on the view is the only setup step that differs from
        // FitSystemWindowLinearLayout.
        B_2.c(this);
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

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation because the child only exists once the XML children are added.
        // It stays null if that id is absent.
        detailContainer = findViewById(R.id.detail_container);
    }
}
