package util;

import android.content.Context;

/** Display units. */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int toPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
