package com.fenvaro.photos.imagefilters;

import android.graphics.RectF;

/** One red-eye area of the photo. */
public class RedEyeRegion {
    public final RectF bounds = new RectF();
}
