/*
 * Smooths a bitmap in place with a box blur whose radius comes from the edge value in
 * RemoveEdgesParams, which stores that value as removeEdgeValue in JSON. apply clears the running
 * flag while it works and marks the parameters' stage 0 before the blur and 1 after it. The flag
 * then takes the blur's return value. RemoveEdgesFactory builds parameters from its own value
 * field, which starts at 0.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.fenvaro.photos.imagefilters.params.FilterParams;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class ImageFilterRemoveEdges extends ImageFilter<ImageFilterRemoveEdges.RemoveEdgesParams> {
    /**
     * Guard flag: apply does nothing while it is 0. It is set to 0 before the blur and then to
     * nativeApplyFilter's result, which is 1 in this class.
     */
    private int running = 1;

    @Override
    public String getName() {
        return "ImageFilterRemoveEdges";
    }

    ImageFilterRemoveEdges() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, RemoveEdgesParams removeEdgesParams) {
        if (removeEdgesParams != null && this.running != 0) {
            this.running = 0;
            removeEdgesParams.setStage(0);
            // The float edge value is truncated toward zero, so 2.9 becomes radius 2, and anything
            // below 1 is raised to 1 inside nativeApplyFilter.
            int intValue = (int) removeEdgesParams.getEdgeValue();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            this.running = nativeApplyFilter(bitmap, width, height, intValue);
            removeEdgesParams.setStage(1);
        }
        return bitmap;
    }

    /**
     * Smooths hard edges away: a box blur whose radius is the edge value (at least 1).
     */
    protected int nativeApplyFilter(Bitmap bitmap, int width, int height, int edgeValue) {
        // The pixels are read, blurred and written back into the same bitmap, so apply returns the
        // input bitmap changed in place.
        int[] pixels = PixelKernels.blur(PixelKernels.read(bitmap, width, height), width, height, Math.max(1, edgeValue));
        PixelKernels.write(bitmap, pixels, width, height);
        return 1;
    }

    public static class RemoveEdgesParams extends FilterParams {
        private float edgeValue = 1.0f;
        private int mode = 1;
        private int stage = 1;

        public RemoveEdgesParams() {
            super("RemoveEdges");
        }

        @Override
        public void readParams(JSONObject json) {
            // getFloatValue gives 0 for a missing key, and nativeApplyFilter still blurs that with
            // radius 1.
            this.edgeValue = json.getFloatValue("removeEdgeValue");
        }

        @Override
        public void writeParams(JsonWriter writer) throws IOException {
            // The value is nested in a PARAMETER object, while readParams looks for
            // removeEdgeValue at the top of the object it receives, so it must be given that inner
            // object.
            writer.name("PARAMETER");
            writer.beginObject();
            writer.name("removeEdgeValue");
            writer.value(this.edgeValue);
            writer.endObject();
        }

        public float getEdgeValue() {
            return this.edgeValue;
        }

        public void setStage(int stage) {
            this.stage = stage;
        }

        public RemoveEdgesParams(String key, float edgeValue) {
            super("RemoveEdges");
            this.edgeValue = edgeValue;
        }
    }

    public static class RemoveEdgesFactory implements ImageFilter.FilterDescriptor<RemoveEdgesParams> {
        private String label;
        private float value = 0.0f;
        private int mode = 1;

        @Override
        public int getIconResId() {
            return ImageIconIds.removeEdges;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.removeEdges;
        }

        @Override
        public String getKey() {
            return "RemoveEdges";
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterRemoveEdges.class;
        }

        @Override
        public RemoveEdgesParams createParams() {
            // value starts at 0.0, so factory-made parameters have edge value 0, which the blur
            // treats as radius 1.
            return new RemoveEdgesParams(this.label, this.value);
        }
    }
}
