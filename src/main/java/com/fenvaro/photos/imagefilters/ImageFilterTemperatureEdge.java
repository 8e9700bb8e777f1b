package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.RangedValueParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

/**
 * Passes the value unhalved, unlike the Temperature filter.
 */
public class ImageFilterTemperatureEdge extends ImageFilter<ValueParams> {
    @Override
    public Bitmap apply(Bitmap bitmap, ValueParams valueParams) {
        if (valueParams == null) {
            return bitmap;
        }
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), valueParams.getValue());
        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int width, int height, int value);

    static class TemperatureEdgeFactory implements ImageFilter.FilterDescriptor<ValueParams> {
        @Override
        public int getIconResId() {
            return ImageIconIds.temperature;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.temperature;
        }

        /**
         * Uses the same "TEMPERATURE" key as the Temperature factory, so the two cannot be told
         * apart by key.
         */
        @Override
        public String getKey() {
            return "TEMPERATURE";
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterTemperatureEdge.class;
        }

        @Override
        public ValueParams createParams() {
            ValueParams valueParams = new RangedValueParams("TEMPERATURE", 0, -100, 100);
            return valueParams;
        }
    }
}
