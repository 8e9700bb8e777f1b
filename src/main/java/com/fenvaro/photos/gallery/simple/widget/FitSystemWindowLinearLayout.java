/*
 * LinearLayout that lays out edge to edge and turns the system bar insets into its own padding, so
 * its content stays clear of the status and navigation bars. Setup runs once from the constructor:
 * the insets listener is installed, then the bar behaviour is chosen by platform level and by
 * whether the context is an Activity.
 */
package com.fenvaro.photos.gallery.simple.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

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

    private void setupForInsets(Context context) {
        // The system bars' insets become the layout's padding.
        androidx.core.view.OnApplyWindowInsetsListener listener = (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // The insets are returned unconsumed, so child views still receive them after the
            // padding is applied.
            return insets;
        };
        ViewCompat.setOnApplyWindowInsetsListener(this, listener);
        // On API 30 and above the window's controller is used; every branch below sets the same
        // behaviour, letting hidden bars reappear briefly on a swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A context that is not an Activity, such as a wrapped theme context, has no window to
            // reach, so no bar behaviour is set in that case.
            if (context instanceof Activity) {
                Activity a = (Activity) context;
                Window window = a.getWindow();
                if (Build.VERSION.SDK_INT >= 35) {
                    WindowInsetsControllerCompat d = new WindowInsetsControllerCompat(window, this);
                    d.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                } else if (Build.VERSION.SDK_INT >= 30) {
                    WindowInsetsControllerCompat d = new WindowInsetsControllerCompat(window, this);
                    d.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                } else {
                    WindowInsetsControllerCompat d = new WindowInsetsControllerCompat(window, this);
                    d.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
        } else
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
