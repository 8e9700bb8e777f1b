/*
 * Changes global contrast in place, scaling each channel's distance from 128 by a factor taken
 * from a -100 to 100 value. apply checks for null params and a null bitmap, then passes the value
 * to the pixel routine. ContrastFilterDescriptor registers the filter under CONTRAST with a
 * default of 0.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import com.fenvaro.photos.imagefilters.params.RangedValueParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

public class ImageFilterContrast extends ImageFilter<ValueParams> {
    ImageFilterContrast() {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Bitmap apply(Bitmap bitmap, ValueParams params) {
        if (params == null) {
            return bitmap;
        }
        // A null bitmap is passed straight back rather than processed.
        if (bitmap != null) {
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), params.getValue());
        }
        return bitmap;
    }

    /**
     * Spreads the levels away from mid-grey by (100 + contrast) / 100: -100 gives flat grey, 100
     * doubles the contrast.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, float contrast) {
        // Worked case: a contrast of 50 gives 1.5, so a channel of 200 becomes 72 * 1.5 + 128 =
        // 236.
        float factor = (100 + contrast) / 100.0f;
        PixelKernels.map(bitmap, width, height, (r, g, b) ->
                PixelKernels.rgb((r - 128) * factor + 128, (g - 128) * factor + 128, (b - 128) * factor + 128));
    }

    static class ContrastFilterDescriptor implements ImageFilter.FilterDescriptor<ValueParams> {
        @Override
        public String getKey() {
            return "CONTRAST";
        }

        @Override
        public int getIconResId() {
            return ImageIconIds.CONTRAST;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.CONTRAST;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterContrast.class;
        }

        @Override
        public ValueParams createParams() {
            // The default of 0 gives a factor of 1, which leaves the picture unchanged.
            return new RangedValueParams("CONTRAST", 0, -100, 100);
        }
    }
}
