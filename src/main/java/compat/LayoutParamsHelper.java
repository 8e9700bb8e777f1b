package compat;

import android.os.Build;
import android.view.WindowManager;

/**
 * Window attributes that only newer platforms have.
 */
public final class LayoutParamsHelper {
    private LayoutParamsHelper() {
    }

    /** How the window is laid out around a display cutout (API 28 and up; ignored before). */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
