/*
 * Changes colour saturation in place from a ValueParams value. apply turns the value into the
 * factor value / 100 + 1, and nativeApplyFilter moves each pixel's channels toward or away from
 * the pixel's weighted grey by that factor. SaturatedFactory supplies RangedValueParams under the
 * key SATURATED.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.RangedValueParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

public class ImageFilterSaturated extends ImageFilter<ValueParams> {
    @Override
    public String getName() {
        return "ImageFilterSaturated";
    }

    @Override
    public Bitmap apply(Bitmap bitmap, ValueParams valueParams) {
        if (valueParams == null) {
            return bitmap;
        }
        // A value of -100 gives factor 0 (grey), 0 gives 1 (unchanged) and 100 gives 2.
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), (valueParams.getValue() / 100.0f) + 1.0f);
        return bitmap;
    }

    /**
     * Moves each colour away from its grey by the factor: 0 gives grey, 1 no change.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, float saturation) {
        PixelKernels.map(bitmap, width, height, (r, g, b) -> {
            // Grey uses the weights 0.299, 0.587 and 0.114. With factor 2, pixel (200, 100, 50)
            // has grey 124.2 and becomes (275.8, 75.8, -24.2) before rgb builds the colour.
            float grey = (299 * r + 587 * g + 114 * b) / 1000.0f;
            return PixelKernels.rgb(grey + (r - grey) * saturation, grey + (g - grey) * saturation, grey + (b - grey) * saturation);
        });
    }

    ImageFilterSaturated() {
    }

    static class SaturatedFactory implements ImageFilter.FilterDescriptor<ValueParams> {
        @Override
        public int getIconResId() {
            return ImageIconIds.saturated;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.saturated;
        }

        @Override
        public String getKey() {
            return "SATURATED";
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterSaturated.class;
        }

        @Override
        public ValueParams createParams() {
            return new RangedValueParams("SATURATED", 0, -100, 100);
        }
    }
}
