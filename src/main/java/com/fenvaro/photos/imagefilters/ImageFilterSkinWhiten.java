/*
 * Adjusts the tones of a bitmap in place through one curve shared by all three channels. apply
 * places five curve points by blending an identity line with fixed knot values, using a strength
 * taken from the parameter value. It samples 256 points and passes their y values as a lookup
 * table to nativeApplyFilter. SkinWhitenParams stores the value as skinWhitenValue in JSON, and
 * the factory starts it at 1.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.fenvaro.photos.imagefilters.params.FilterParams;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class ImageFilterSkinWhiten extends ImageFilter<ImageFilterSkinWhiten.SkinWhitenParams> {
    /**
     * Shared by all calls: apply overwrites all five of its points each time before sampling.
     */
    private Curve curve = new Curve(5);

    @Override
    public String getName() {
        return "ImageFilterSkinWhiten";
    }
    /**
     * y values at x = 0, 0.25, 0.5, 0.75 and 1, reached exactly when the strength is 1.
     */
    private double[] knots = {0.0d, 0.32d, 0.418d, 0.476d, 0.642d};

    static class SkinWhitenFactory implements ImageFilter.FilterDescriptor<SkinWhitenParams> {
        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterSkinWhiten.class;
        }

        @Override
        public int getIconResId() {
            return ImageIconIds.skinWhiten;
        }

        @Override
        public String getKey() {
            return "SKIN_WHITEN";
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.skinWhiten;
        }

        @Override
        public SkinWhitenParams createParams() {
            // Factory parameters start at value 1, which gives a strength of -0.01, very close to
            // the identity curve.
            return new SkinWhitenParams("SKIN_WHITEN", 1.0f);
        }
    }

    public static class SkinWhitenParams extends FilterParams {
        private float value = 1.0f;

        @Override
        public void readParams(JSONObject json) {
            this.value = json.getFloat("skinWhitenValue");
        }

        @Override
        public void writeParams(JsonWriter writer) throws IOException {
            writer.name("PARAMETER");
            writer.beginObject();
            writer.name("skinWhitenValue");
            writer.value(this.value);
            writer.endObject();
        }

        public float getValue() {
            return this.value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public SkinWhitenParams() {
            super("SKIN_WHITEN");
        }

        SkinWhitenParams(String key, float value) {
            super(key);
            this.value = value;
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, SkinWhitenParams skinWhitenParams) {
        if (skinWhitenParams == null) {
            return bitmap;
        }
        // The sign is flipped, so value 100 gives strength -1, which moves the points past the
        // identity line, away from the knots.
        double strength = -skinWhitenParams.getValue() / 100.0d;
        // Blend the identity line with the knot values by the given strength
        for (int i = 0; i < 5; i++) {
            double x = i / 4.0d;
            // Example for value 100 (strength -1) at x = 0.5: y = 0.418 * -1 + 2 * 0.5 = 0.582.
            // Strength 0 gives y = x.
            double y = this.knots[i] * strength + (1.0d - strength) * x;
            this.curve.setPoint(i, x, y);
        }
        // nativeApplyFilter indexes the table by levels 0 to 255, so the sample count must stay at
        // least 256. Each point is read as an (x, y) pair, and only y is kept.
        float[][] points = this.curve.sample(256);
        float[] values = new float[points.length];
        for (int i = 0; i < values.length; i++) {
            float[] point = points[i];
            values[i] = point[1];
        }
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), values);
        return bitmap;
    }

    /**
     * Maps every channel through the 256 sampled curve levels (0 to 1).
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, float[] values) {
        // Example: values[128] = 0.6 turns level 128 into 153.
        PixelKernels.map(bitmap, width, height, (r, g, b) ->
                PixelKernels.rgb(values[r] * 255, values[g] * 255, values[b] * 255));
    }

    ImageFilterSkinWhiten() {
    }
}
