package util;

import android.content.Context;

/** Sizes and angles for the cutout views. */
public class CutoutMath {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Angle in degrees at (centerX, centerY) from the start point to the current point. */
    public static float angle(float centerX, float centerY, float startX, float startY, float x, float y) {
        double start = Math.atan2(startY - centerY, startX - centerX);
        double current = Math.atan2(y - centerY, x - centerX);
        return (float) Math.toDegrees(current - start);
    }

    /** Current point's distance from the centre over the start point's. */
    public static float scaleFactor(float centerX, float centerY, float startX, float startY, float x, float y) {
        double start = Math.hypot(startX - centerX, startY - centerY);
        if (start == 0) {
            return 1.0f;
        }
        return (float) (Math.hypot(x - centerX, y - centerY) / start);
    }

    /** Translation that puts a shape of the given extent, at the given scale, around a point: point - extent * scale / divisor. */
    public static float centerTranslate(float extent, float scale, float divisor, float point) {
        return point - extent * scale / divisor;
    }
}
