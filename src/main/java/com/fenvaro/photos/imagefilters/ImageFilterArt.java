/*
 * Applies a posterize effect in place on the given bitmap, with ArtParams carrying an intensity
 * and a mode that read from and write to a JSON object under the artValue and artMode names. apply
 * hands the truncated intensity and the mode to the pixel routine and returns the same bitmap it
 * was given. ArtFilterDescriptor registers the filter under the key ART and makes default params.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.JsonWriter;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.FilterParams;

import java.io.IOException;

public class ImageFilterArt extends ImageFilter<ImageFilterArt.ArtParams> {
    private int strength = 1;

    ImageFilterArt(Context context) {
    }

    @Override
    public String getName() {
        // getName gives no name for this filter; callers must cope with null.
        return null;
    }

    @Override
    public Bitmap apply(Bitmap bitmap, ArtParams params) {
        if (params == null) {
            return bitmap;
        }
        // The cast drops the fraction, so intensities 1.0 to 1.9 all posterize alike.
        int intensity = (int) params.getIntensity();
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), intensity, params.getMode());
        return bitmap;
    }

    /**
     * Posterizes the picture: the higher the intensity, the fewer levels (6 at 0, 2 from 4 on).
     * Mode 1 keeps the colours; other modes posterize the grey levels.
     */
    protected int nativeApplyFilter(Bitmap bitmap, int width, int height, int intensity, int mode) {
        // Worked case: intensity 1 gives 5 levels and a step of 63.75, so a channel of 100 becomes
        // round(1.57) * 63.75 = 127.5 before rgb; negative intensities count as 0 and give 6
        // levels.
        int levels = Math.max(2, 6 - Math.max(0, intensity));
        float step = 255.0f / (levels - 1);
        PixelKernels.map(bitmap, width, height, (r, g, b) -> {
            if (mode != 1) {
                // Integer luma weights sum to 1000, so the grey value stays within 0 to 255.
                r = g = b = (299 * r + 587 * g + 114 * b) / 1000;
            }
            return PixelKernels.rgb(Math.round(r / step) * step, Math.round(g / step) * step, Math.round(b / step) * step);
        });
        // The result is always 1 and apply ignores it.
        return 1;
    }

    public static class ArtParams extends FilterParams {
        private float intensity = 1.0f;
        private int mode = 1;
        private int spareValue = 1;

        /**
         * The key argument is not stored; every instance is keyed ART.
         */
        public ArtParams(String key, float intensity, int mode) {
            super("ART");
            this.intensity = intensity;
            this.mode = mode;
        }

        public ArtParams() {
            super("ART");
        }

        @Override
        public void readParams(JSONObject jsonObject) {
            // In fastjson a missing artValue reads as 0, but a missing artMode makes getInteger
            // return null, and unboxing that throws a NullPointerException.
            this.intensity = jsonObject.getFloatValue("artValue");
            this.mode = jsonObject.getInteger("artMode");
        }

        @Override
        public void writeParams(JsonWriter jsonWriter) throws IOException {
            // Nests both values in a PARAMETER object, under the same names readParams looks for.
            jsonWriter.name("PARAMETER");
            jsonWriter.beginObject();
            jsonWriter.name("artValue");
            jsonWriter.value(this.intensity);
            jsonWriter.name("artMode");
            jsonWriter.value(this.mode);
            jsonWriter.endObject();
        }

        public int getMode() {
            return this.mode;
        }

        public float getIntensity() {
            return this.intensity;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setIntensity(float intensity) {
            this.intensity = intensity;
        }
    }

    public static class ArtFilterDescriptor implements ImageFilter.FilterDescriptor<ArtParams> {
        private String label;
        private float value;
        private int mode;
        private int defaultMode = 1;
        @Override
        public String getKey() {
            return "ART";
        }

        @Override
        public int getIconResId() {
            return ImageIconIds.ART;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.ART;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterArt.class;
        }

        @Override
        public ArtParams createParams() {
            // This class never assigns label, value or mode, so new params take the ArtParams
            // defaults.
            return new ArtParams();
        }
    }
}
