package util;

import android.app.Activity;

import com.fenvaro.cutout.model.CutoutParameter;

import callback.CutoutResultHandler;

/** Helpers of the cutout background editor. */
public final class CutoutUtils {
    private CutoutUtils() {
    }

    /** Colours the status and navigation bars. */
    public static void setupSystemBars(Activity activity, int statusBarColor, int navigationBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
        activity.getWindow().setNavigationBarColor(navigationBarColor);
    }

    /** The cutout state the cutout screen left for the background editor. */
    public static CutoutParameter getCutoutParameter() {
        return CutoutResultHandler.getCutoutParameter();
    }

    /** "#AARRGGBB", the form Color.parseColor reads. */
    public static String toColorString(int color) {
        return String.format("#%08X", color);
    }

    /** The largest side a layer bitmap may have: the screen width, more on stronger devices. */
    public static int getMaxBitmapSize(int deviceLevel, int screenWidth) {
        return deviceLevel >= 2 ? Math.max(screenWidth, 2048) : Math.max(screenWidth, 1080);
    }

    /** How much larger than the on-screen editor a picture is saved, by device and screen level. */
    public static float getSaveScale(int deviceLevel, int screenLevel) {
        int level = Math.min(deviceLevel, screenLevel);
        return level >= 2 ? 1.5f : level == 1 ? 1.25f : 1f;
    }
}
