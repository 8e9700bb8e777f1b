/*
 * Adjusts local contrast in place by pushing each pixel away from, or toward, a blurred copy of
 * the picture. apply checks for null params and a null bitmap, then passes the -100 to 100 value
 * to the pixel routine, which reads the pixels once, blurs them with radius 2, blends each pixel
 * against its blurred counterpart and writes the result back. ContrastEdgeFilterDescriptor
 * registers the filter under CONTRAST_EDGE.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import com.fenvaro.photos.imagefilters.params.RangedValueParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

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
        if (bitmap != null) {
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), params.getValue());
        }
        return bitmap;
    }

    /**
     * Local contrast: each pixel moves away from the mean of its neighbourhood by contrast / 50 of
     * the difference, which sharpens edges and leaves flat areas alone.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, float contrast) {
        int[] pixels = PixelKernels.read(bitmap, width, height);
        // Radius 2 sets the neighbourhood size the mean is taken over.
        int[] mean = PixelKernels.blur(pixels, width, height, 2);
        // Worked case: a contrast of 50 gives an amount of 1, so a channel of 150 with a mean of
        // 100 becomes 200; at -50 each channel equals the mean, and at 0 nothing changes.
        float amount = contrast / 50.0f;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], m = mean[i];
            // Alpha is kept from the original pixel, not from the blurred one.
            pixels[i] = (c & 0xFF000000) | PixelKernels.rgb(
                    ((c >> 16) & 0xFF) + (((c >> 16) & 0xFF) - ((m >> 16) & 0xFF)) * amount,
                    ((c >> 8) & 0xFF) + (((c >> 8) & 0xFF) - ((m >> 8) & 0xFF)) * amount,
                    (c & 0xFF) + ((c & 0xFF) - (m & 0xFF)) * amount);
        }
        PixelKernels.write(bitmap, pixels, width, height);
    }

    static class ContrastEdgeFilterDescriptor implements ImageFilter.FilterDescriptor<ValueParams> {
        @Override
        public String getKey() {
            return "CONTRAST_EDGE";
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
            // Uses the same icon, title and range of -100 to 100 as the contrast descriptor.
            return new RangedValueParams("CONTRAST_EDGE", 0, -100, 100);
        }
    }
}
