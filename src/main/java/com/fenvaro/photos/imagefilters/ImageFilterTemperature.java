/*
 * Warms or cools a bitmap in place by adding an offset to red and subtracting it from blue,
 * leaving green alone. apply halves the parameter value first. TemperatureFactory supplies
 * RangedValueParams under the key TEMPERATURE.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.RangedValueParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

public class ImageFilterTemperature extends ImageFilter<ValueParams> {
    @Override
    public String getName() {
        return "ImageFilterTemperature";
    }

    @Override
    public Bitmap apply(Bitmap bitmap, ValueParams valueParams) {
        if (valueParams == null) {
            return bitmap;
        }
        // Because the result is passed as an int, getValue here returns an integer type, and the
        // division truncates toward zero: 100 gives 50 and -7 gives -3.
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), valueParams.getValue() / 2);
        return bitmap;
    }

    /**
     * Warms (value above 0: more red, less blue) or cools the picture by value levels.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, int value) {
        // Example: value 50 turns (120, 130, 140) into (170, 130, 90).
        PixelKernels.map(bitmap, width, height, (r, g, b) -> PixelKernels.rgb(r + value, g, b - value));
    }

    static class TemperatureFactory implements ImageFilter.FilterDescriptor<ValueParams> {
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
            return "TEMPERATURE";
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterTemperature.class;
        }

        @Override
        public ValueParams createParams() {
            return new RangedValueParams("TEMPERATURE", 0, -100, 100);
        }
    }
}
