package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import com.fenvaro.photos.imagefilters.params.FilterParams;

/**
 * Base for filters that edit a bitmap, typed by the params class each one accepts.
 */
public abstract class ImageFilter<P extends FilterParams> {
    public void reset() {
    }

    public abstract String getName();

    public abstract Bitmap apply(Bitmap bitmap, P params);

    protected native void nativeApplyGradientFilter(Bitmap bitmap, int width, int height, int[] reds, int[] greens, int[] blues);

    /**
     * Describes one filter: its key, icon and title resources, implementing class, and a factory
     * for new params.
     */
    public static interface FilterDescriptor<T extends FilterParams> {
        public abstract String getKey();

        public abstract int getIconResId();

        public abstract int getTitleResId();

        public abstract Class<? extends ImageFilter> getFilterClass();

        public abstract T createParams();
    }
}
