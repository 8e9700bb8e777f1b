package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.ValueParams;

/**
 * Hands the value to native code unscaled, and there is no factory in this class.
 */
public class ImageFilterVibrance extends ImageFilter<ValueParams> {
    @Override
    public Bitmap apply(Bitmap bitmap, ValueParams valueParams) {
        if (valueParams == null) {
            return bitmap;
        }
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), valueParams.getValue());
        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int width, int height, float value);

    ImageFilterVibrance() {
    }
}
