package imageutil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

/** Bounds of a bitmap's visible part. */
public class BitmapAlphaBounds {
    /** The smallest rect holding every pixel whose alpha is above threshold; empty when none is. */
    public static RectF getAlphaBounds(Bitmap bitmap, int threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) > threshold) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? new RectF() : new RectF(left, top, right + 1, bottom + 1);
    }
}
