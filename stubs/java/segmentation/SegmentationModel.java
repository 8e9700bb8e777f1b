package segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the segmentation model behind the AI cutout (no model runs on this host). It
 * takes the subject to be what differs from the photo's border: the mean colour of the outermost
 * pixels is the background, and every pixel farther from it than a fixed colour distance is kept.
 * The mask is white and opaque on the subject, transparent elsewhere.
 */
public final class SegmentationModel {
    private static final int DISTANCE = 60;

    public static Bitmap segment(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                    int c = pixels[y * width + x];
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
        int[] mask = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int dr = Color.red(c) - br, dg = Color.green(c) - bg, db = Color.blue(c) - bb;
            mask[i] = Math.sqrt(dr * dr + dg * dg + db * db) > DISTANCE ? Color.WHITE : Color.TRANSPARENT;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(mask, 0, width, 0, 0, width, height);
        return result;
    }
}
