/*
 * Adjusts saturation in place with a per-pixel factor that shrinks as the pixel's own saturation
 * rises, so dull colours change most and fully saturated ones not at all.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.ValueParams;

public class ImageFilterVibrance extends ImageFilter<ValueParams> {
    @Override
    public String getName() {
        return "ImageFilterVibrance";
    }

    @Override
    public Bitmap apply(Bitmap bitmap, ValueParams valueParams) {
        if (valueParams == null) {
            return bitmap;
        }
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), valueParams.getValue());
        return bitmap;
    }

    /**
     * Saturation raised (or, below 0, lowered) by value / 100, most for the dullest colours and not
     * at all for fully saturated ones.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, float value) {
        PixelKernels.map(bitmap, width, height, (r, g, b) -> {
            float grey = (299 * r + 587 * g + 114 * b) / 1000.0f;
            // Saturation here is the channel spread over 255. For example, (200, 100, 50) gives
            // 0.588, so value 100 yields factor 1.412, while a grey pixel gets the full factor 2.
            float saturation = (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b))) / 255.0f;
            float factor = 1 + value / 100.0f * (1 - saturation);
            return PixelKernels.rgb(grey + (r - grey) * factor, grey + (g - grey) * factor, grey + (b - grey) * factor);
        });
    }

    ImageFilterVibrance() {
    }
}
