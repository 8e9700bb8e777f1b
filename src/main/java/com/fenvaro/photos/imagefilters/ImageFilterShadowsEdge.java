/*
 * Shifts shadow brightness in place like the shadows filter, but each pixel's darkness comes from
 * a radius-3 blur of the picture rather than from the pixel alone. The pixels are read into an
 * array and blurred into mean. Each pixel then gets a shift computed from its blurred luminance
 * and keeps its original alpha. Finally the array is written back into the bitmap.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.RangedValueParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

public class ImageFilterShadowsEdge extends ImageFilter<ValueParams> {
    ImageFilterShadowsEdge() {
    }

    @Override
    public String getName() {
        return "ImageFilterShadowsEdge";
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
     * Like the shadows filter, but how dark a pixel counts is read from its blurred neighbourhood,
     * so small details within a shadow move together.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, float value) {
        int[] pixels = PixelKernels.read(bitmap, width, height);
        int[] mean = PixelKernels.blur(pixels, width, height, 3);
        for (int i = 0; i < pixels.length; i++) {
            float dark = 1 - PixelKernels.luminance(mean[i]) / 255.0f;
            // The curve is the same as in the shadows filter: value 100 with a mean luminance of 0
            // gives the full 96-level shift, and a mean luminance of 255 gives none.
            float shift = value / 100.0f * 96 * dark * dark;
            int c = pixels[i];
            // The top byte is kept from the source pixel so transparency does not change. The
            // channels are unpacked from bits 16, 8 and 0, and rgb's result is OR-ed in under that
            // alpha.
            pixels[i] = (c & 0xFF000000) | PixelKernels.rgb(((c >> 16) & 0xFF) + shift, ((c >> 8) & 0xFF) + shift, (c & 0xFF) + shift);
        }
        PixelKernels.write(bitmap, pixels, width, height);
    }

    static class ShadowsEdgeFactory implements ImageFilter.FilterDescriptor<ValueParams> {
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
            return "SHADOWS_EDGE";
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterShadowsEdge.class;
        }

        @Override
        public ValueParams createParams() {
            return new RangedValueParams("SHADOWS_EDGE", 0, -100, 100);
        }
    }
}
