/*
 * Red-eye filter whose parameters carry a list of regions read by index; apply returns the bitmap
 * untouched when that list is empty, and the parameters' JSON read and write methods leave every
 * field as it is.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.JsonWriter;

import com.fenvaro.photos.imagefilters.params.FilterParams;

import com.alibaba.fastjson.JSONObject;

import java.util.Vector;

public class ImageFilterRedEye extends ImageFilter<ImageFilterRedEye.RedEyeParams> {
    ImageFilterRedEye() {
    }

    @Override
    public String getName() {
        return "ImageFilterRedEye";
    }

    @Override
    public Bitmap apply(Bitmap bitmap, RedEyeParams params) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Only a non-empty region list gets past this check; the width and height above are read
        // in either case.
        if (params.getRegionCount() > 0) {
            RectF bounds = new RectF(params.getRegion(0).bounds);
            // Red-eye regions are not supported: this throws a NullPointerException
            throw null;
        }
        return bitmap;
    }

    public static class RedEyeParams extends FilterParams {
        /**
         * Region list behind getRegion and getRegionCount; it starts empty.
         */
        private Vector<RedEyeRegion> regions = new Vector<>();

        @Override
        public void readParams(JSONObject json) {
        }

        @Override
        public void writeParams(JsonWriter writer) {
        }

        public RedEyeParams() {
            super("REDEYE");
        }

        /**
         * Vector.get throws ArrayIndexOutOfBoundsException for any index outside 0 to
         * getRegionCount() - 1.
         */
        public RedEyeRegion getRegion(int index) {
            return this.regions.get(index);
        }

        public int getRegionCount() {
            return this.regions.size();
        }
    }
}
