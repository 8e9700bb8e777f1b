/*
 * Gives every filter a common shape: a name, an apply step that takes a bitmap and typed params
 * and returns a bitmap, and a reset hook that does nothing unless a subclass overrides it.
 * FilterDescriptor ties a string key, icon and title resources to a filter class and makes fresh
 * params for it. The shared gradient helper reads the pixels once, recolours them, then writes
 * them back.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import com.fenvaro.photos.imagefilters.params.FilterParams;

public abstract class ImageFilter<P extends FilterParams> {
    public void reset() {
    }

    public abstract String getName();

    public abstract Bitmap apply(Bitmap bitmap, P params);

    /**
     * Maps each pixel's luminance onto the gradient the three arrays give, from dark to light.
     */
    protected void nativeApplyGradientFilter(Bitmap bitmap, int width, int height, int[] reds, int[] greens, int[] blues) {
        int[] pixels = PixelKernels.read(bitmap, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Integer arithmetic scales luminance onto the array indices: with 5 entries,
            // luminance 128 gives 128 * 4 / 255 = 2 and 255 gives the last entry, 4; the three
            // arrays must be the same length, since k indexes all of them.
            int k = PixelKernels.luminance(pixels[i]) * (reds.length - 1) / 255;
            // Alpha is kept from the source pixel; only the colour channels come from the
            // gradient.
            pixels[i] = (pixels[i] & 0xFF000000) | (reds[k] << 16) | (greens[k] << 8) | blues[k];
        }
        PixelKernels.write(bitmap, pixels, width, height);
    }

    public static interface FilterDescriptor<T extends FilterParams> {
        public abstract String getKey();

        public abstract int getIconResId();

        public abstract int getTitleResId();

        public abstract Class<? extends ImageFilter> getFilterClass();

        public abstract T createParams();
    }
}
