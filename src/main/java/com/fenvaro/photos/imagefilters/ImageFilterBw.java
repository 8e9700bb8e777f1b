/*
 * Turns a picture grey with a light colour tint, in place, from a single value of -100 to 100.
 * apply turns that value into a hue, converts it to a fully saturated colour and passes its red,
 * green and blue to the pixel routine. BwParams stores the value under the Value name in JSON, and
 * BwFilterDescriptor registers it under BWFILTER.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.JsonWriter;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.ValueParams;

import java.io.IOException;

public class ImageFilterBw extends ImageFilter<ValueParams> {
    ImageFilterBw() {
    }

    @Override
    public String getName() {
        // No display name is given; callers get null.
        return null;
    }

    @Override
    public Bitmap apply(Bitmap bitmap, ValueParams params) {
        if (params == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Shifts the value onto the hue circle: -100 to 100 becomes hues 55 to 255, and 0 gives
        // hue 155.
        float val = params.getValue() + 155;
        int color = Color.HSVToColor(new float[]{val, 1.0F, 1.0F});
        // The shift binds tighter than the mask, so this takes bits 16 to 23 of the colour, the
        // red channel.
        int r = 0xFF & color >> 16;
        int g = 0xFF & color >> 8;
        int b = 0xFF & color;
        nativeApplyFilter(bitmap, width, height, r, g, b);
        return bitmap;
    }

    /**
     * Turns the picture grey and tints it a quarter of the way toward the given colour, in
     * proportion to each pixel's lightness.
     */
    protected void nativeApplyFilter(Bitmap bitmap, int width, int height, int r, int g, int b) {
        PixelKernels.map(bitmap, width, height, (red, green, blue) -> {
            float grey = (299 * red + 587 * green + 114 * blue) / 1000.0f;
            // Worked case: a grey of 200 with a tint red of 255 gives 150 + 50 = 200, while a tint
            // red of 0 gives 150, so the tint only darkens channels.
            return PixelKernels.rgb(grey * 0.75f + r * grey / 255 * 0.25f,
                    grey * 0.75f + g * grey / 255 * 0.25f, grey * 0.75f + b * grey / 255 * 0.25f);
        });
    }

    static class BwFilterDescriptor implements ImageFilter.FilterDescriptor<ValueParams> {
        @Override
        public String getKey() {
            return "BWFILTER";
        }

        @Override
        public int getIconResId() {
            return ImageIconIds.BW;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.BW;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterBw.class;
        }

        @Override
        public ValueParams createParams() {
            return new BwParams();
        }
    }

    private static class BwParams extends ValueParams {
        public BwParams() {
            super("BWFILTER");
        }

        @Override
        public void readParams(JSONObject jsonObject) {
            // The value is read as an int, so a fractional value in the JSON is dropped.
            this.value = jsonObject.getIntValue("Value");
        }

        @Override
        public void writeParams(JsonWriter jsonWriter) throws IOException {
            jsonWriter.name("PARAMETER");
            jsonWriter.beginObject();
            jsonWriter.name("Value");
            jsonWriter.value(this.value);
            jsonWriter.endObject();
        }

        @Override
        public int getMaxValue() {
            return 100;
        }

        @Override
        public int getMinValue() {
            return -100;
        }
    }
}
