/*
 * Warms or cools a bitmap in place like the temperature filter, but scales the offset by each
 * pixel's weighted luminance, so white gets the full value and black gets none.
 * TemperatureEdgeFactory supplies RangedValueParams under the key TEMPERATURE_EDGE and shares the
 * temperature icon and title.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.RangedValueParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

public class ImageFilterTemperatureEdge extends ImageFilter<ValueParams> {
    @Override
    public String getName() {
        return "ImageFilterTemperatureEdge";
    }

    @Override
    public Bitmap apply(Bitmap bitmap, ValueParams valueParams) {
        if (valueParams == null) {
            return bitmap;
        }
        // Unlike in the temperature filter, the value is passed on without halving.
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), valueParams.getValue());
        return bitmap;
    }

    /**
     * Warms or cools like the temperature filter, by value levels at white and less in darker
     * pixels, so the shadows keep their tone.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, int value) {
        PixelKernels.map(bitmap, width, height, (r, g, b) -> {
            // value times the weighted sum is computed in int before dividing; since the sum is at
            // most 255000, it stays in range while the value's magnitude is below about 8421.
            // Example: value 100 on (128, 128, 128) gives shift 50.2 and the colour (178.2, 128,
            // 77.8).
            float shift = value * (299 * r + 587 * g + 114 * b) / 1000.0f / 255;
            return PixelKernels.rgb(r + shift, g, b - shift);
        });
    }

    static class TemperatureEdgeFactory implements ImageFilter.FilterDescriptor<ValueParams> {
        @Override
        public int getIconResId() {
            return ImageIconIds.temperature;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.temperature;
        }

        @Override
        public String getKey() {
            return "TEMPERATURE_EDGE";
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterTemperatureEdge.class;
        }

        @Override
        public ValueParams createParams() {
            return new RangedValueParams("TEMPERATURE_EDGE", 0, -100, 100);
        }
    }
}
