package util;

import android.content.Context;

/** Rates the screen by its width: 0 (under 720 px), 1 (under 1080 px), 2. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenLevel(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return width >= 1080 ? 2 : width >= 720 ? 1 : 0;
    }
}
