/*
 * Wraps one bitmap as an editor layer sized to the bitmap's pixels.
 */
package layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import core.EditorLayer;

/** The photo as a layer. */
public class ImageLayer extends EditorLayer {
    private final Bitmap bitmap;

    public ImageLayer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public float getLayerWidth() {
        return bitmap.getWidth();
    }

    @Override
    public float getLayerHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn unscaled at the origin of the canvas's current transform, so any placement is up
        // to the caller.
        canvas.drawBitmap(bitmap, 0f, 0f, null);
    }
}
