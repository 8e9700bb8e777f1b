/*
 * Tints a bitmap in place through per-channel lookup tables taken from a RosyMapper set to the
 * intensity in RosyParams. RosyParams stores the intensity as rosyValue in JSON. RosyFactory
 * creates parameters with intensity 0 under the key ROSY. The filter owns one mapper, and every
 * apply call resets it and gives it the new intensity before reading its tables.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.fenvaro.photos.imagefilters.params.FilterParams;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class ImageFilterRosy extends ImageFilter<ImageFilterRosy.RosyParams> {
    private final String name = "ImageFilterRosy";
    /**
     * Created once in the constructor and reused by every apply call.
     */
    private RosyMapper mapper = null;

    @Override
    public String getName() {
        return this.name;
    }

    public static class RosyParams extends FilterParams {
        private float value = 1.0f;

        @Override
        public void readParams(JSONObject json) {
            // getFloat returns a boxed Float, so a missing rosyValue gives null, and unboxing that
            // into the float field throws NullPointerException.
            this.value = json.getFloat("rosyValue");
        }

        @Override
        public void writeParams(JsonWriter writer) throws IOException {
            writer.name("PARAMETER");
            writer.beginObject();
            writer.name("rosyValue");
            writer.value(this.value);
            writer.endObject();
        }

        public float getValue() {
            return this.value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public RosyParams() {
            super("ROSY");
        }

        RosyParams(String key, float value) {
            super(key);
            this.value = value;
        }
    }

    static class RosyFactory implements ImageFilter.FilterDescriptor<RosyParams> {
        private float value = 0.0f;

        RosyFactory() {
        }

        @Override
        public int getIconResId() {
            return ImageIconIds.rosy;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.rosy;
        }

        @Override
        public String getKey() {
            return "ROSY";
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterRosy.class;
        }

        @Override
        public RosyParams createParams() {
            // value starts at 0.0, so factory-made parameters start at intensity 0.
            return new RosyParams("ROSY", this.value);
        }
    }

    ImageFilterRosy() {
        this.mapper = new RosyMapper();
    }

    @Override
    public Bitmap apply(Bitmap bitmap, RosyParams rosyParams) {
        if (rosyParams == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float value = rosyParams.getValue();
        // reset runs before setIntensity on every call, so each call starts the mapper from the
        // same point before applying its own value.
        this.mapper.reset();
        this.mapper.setIntensity(value);
        nativeApplyFilter(bitmap, width, height, this.mapper.getValues());
        return bitmap;
    }

    /**
     * Looks each channel up in its table: red at 0..255, green at 256..511, blue at 512..767.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, float[] values) {
        // The three tables lie back to back in one array and their entries are multiplied by 255.
        // For example, an entry of 0.9 at values[200] turns red 200 into 229.5 before rgb builds
        // the colour.
        PixelKernels.map(bitmap, width, height, (r, g, b) ->
                PixelKernels.rgb(values[r] * 255, values[256 + g] * 255, values[512 + b] * 255));
    }
}
