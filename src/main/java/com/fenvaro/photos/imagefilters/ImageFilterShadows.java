/*
 * Lightens or darkens the dark parts of a bitmap in place. nativeApplyFilter adds the same shift
 * to all three channels of a pixel, scaled by the parameter value and by the square of how dark
 * the pixel is, so bright pixels barely move. ShadowsFactory supplies RangedValueParams under the
 * key SHADOWS.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.RangedValueParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

public class ImageFilterShadows extends ImageFilter<ValueParams> {
    @Override
    public String getName() {
        return "ImageFilterShadows";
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
     * Lightens (value above 0) or darkens the shadows by up to value / 100 of 96 levels, weighted by
     * how dark the pixel is.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, float value) {
        PixelKernels.map(bitmap, width, height, (r, g, b) -> {
            // dark runs from 1 for black to 0 for white and is built from the weighted grey with
            // weights 0.299, 0.587 and 0.114.
            float dark = 1 - (299 * r + 587 * g + 114 * b) / 1000.0f / 255;
            // Squaring keeps bright tones mild. With value 50, a pixel of grey 64 has dark 0.749
            // and shift 0.5 * 96 * 0.561 = 26.9, while a pixel of grey 191 has dark 0.251 and a
            // shift of only 3.0.
            float shift = value / 100.0f * 96 * dark * dark;
            return PixelKernels.rgb(r + shift, g + shift, b + shift);
        });
    }

    static class ShadowsFactory implements ImageFilter.FilterDescriptor<ValueParams> {
        @Override
        public int getIconResId() {
            return ImageIconIds.shadows;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.shadows;
        }

        @Override
        public String getKey() {
            return "SHADOWS";
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterShadows.class;
        }

        @Override
        public ValueParams createParams() {
            return new RangedValueParams("SHADOWS", 0, -100, 100);
        }
    }

    ImageFilterShadows() {
    }
}
