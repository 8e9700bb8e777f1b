package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import com.fenvaro.photos.imagefilters.params.RangedValueParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

/**
 * Edge contrast filter. The native call edits the bitmap in place and returns the same instance.
 */
public class ImageFilterContrastEdge extends ImageFilter<ValueParams> {
    ImageFilterContrastEdge() {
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
        // A null bitmap with non-null params returns null without reaching native code.
        if (bitmap != null) {
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), params.getValue());
        }
        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int width, int height, float contrast);

    static class ContrastEdgeFilterDescriptor implements ImageFilter.FilterDescriptor<ValueParams> {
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
            return ImageFilterContrastEdge.class;
        }

        @Override
        public ValueParams createParams() {
            // Uses the same key, icon, title and range of -100 to 100 as the contrast descriptor.
            return new RangedValueParams("CONTRAST", 0, -100, 100);
        }
    }
}
