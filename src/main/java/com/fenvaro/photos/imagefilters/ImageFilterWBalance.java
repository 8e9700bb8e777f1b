/*
 * Removes a colour cast in place by scaling each channel so that a reference colour turns grey.
 * The reference is a stored RGB triple, or the average of a patch around a point picked in view
 * coordinates, or the mean of the whole picture when neither is set. apply maps a picked point
 * onto the bitmap through the saved view bounds. WBalanceParams stores the point, bounds and
 * weights in JSON and uses -1 to mark unset values.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;

import com.fenvaro.photos.imagefilters.params.FilterParams;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class ImageFilterWBalance extends ImageFilter<ImageFilterWBalance.WBalanceParams> {

    static class WBalanceFactory implements FilterDescriptor<WBalanceParams> {
        WBalanceFactory() {
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public int getTitleResId() {
            return 0;
        }

        @Override
        public String getKey() {
            return "WBALANCE";
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterWBalance.class;
        }

        @Override
        public WBalanceParams createParams() {
            // Fresh parameters have every position and weight at -1, which apply treats as no
            // point and no weights, so the whole-picture mean is used.
            return new WBalanceParams();
        }
    }

    public static class WBalanceParams extends FilterParams {
        /**
         * -1 in a weight or position marks it unset, but apply checks only redWeight and
         * positionX.
         */
        private int blueWeight = -1;
        /**
         * Copied into with set rather than replaced, so the RectF passed to setLocation is not
         * kept.
         */
        private RectF bounds = new RectF();
        private int greenWeight = -1;
        private float positionX = -1.0f;
        private float positionY = -1.0f;
        private int redWeight = -1;

        @Override
        public void readParams(JSONObject json) {
            this.positionX = json.getFloatValue("locX");
            this.positionY = json.getFloatValue("locY");
            // getIntValue and getFloatValue give 0 for missing keys, so a JSON object without them
            // reads as a pick at (0, 0) with zero weights rather than as unset.
            this.redWeight = json.getIntValue("wr");
            this.greenWeight = json.getIntValue("wg");
            this.blueWeight = json.getIntValue("wb");
            JSONArray boundsArray = json.getJSONArray("Bounds");
            // Bounds are taken only from a four-element array in the left, top, right, bottom
            // order that writeParams uses; otherwise the previous bounds stay.
            if (boundsArray != null && boundsArray.size() == 4) {
                this.bounds.set(boundsArray.getFloatValue(0), boundsArray.getFloatValue(1), boundsArray.getFloatValue(2), boundsArray.getFloatValue(3));
            }
        }

        @Override
        public void writeParams(JsonWriter writer) throws IOException {
            writer.name("PARAMETER");
            writer.beginObject();
            writer.name("locX");
            writer.value(this.positionX);
            writer.name("locY");
            writer.value(this.positionY);
            writer.name("wr");
            writer.value(this.redWeight);
            writer.name("wg");
            writer.value(this.greenWeight);
            writer.name("wb");
            writer.value(this.blueWeight);
            writer.name("Bounds");
            writer.beginArray();
            writer.value(this.bounds.left);
            writer.value(this.bounds.top);
            writer.value(this.bounds.right);
            writer.value(this.bounds.bottom);
            writer.endArray();
            writer.endObject();
        }

        public WBalanceParams() {
            super("WBALANCE");
        }

        /**
         * The bounds are left as they were; only the point and weights go back to -1.
         */
        public void reset() {
            this.positionX = -1.0f;
            this.positionY = -1.0f;
            this.redWeight = -1;
            this.greenWeight = -1;
            this.blueWeight = -1;
        }

        /**
         * Records a pick and leaves the weights alone; apply then uses the point, as long as x is
         * above -1.
         */
        public void setLocation(RectF bounds, float x, float y) {
            this.bounds.set(bounds);
            this.positionX = x;
            this.positionY = y;
        }

        public WBalanceParams(WBalanceParams other) {
            super(other);
            this.bounds.set(other.bounds);
            this.positionX = other.positionX;
            this.positionY = other.positionY;
            this.redWeight = other.redWeight;
            this.greenWeight = other.greenWeight;
            this.blueWeight = other.blueWeight;
        }
    }

    ImageFilterWBalance() {
    }

    @Override
    public String getName() {
        return "ImageFilterWBalance";
    }

    @Override
    public Bitmap apply(Bitmap bitmap, WBalanceParams params) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // RGB weights are used only when no point is set (positionX at or below -1) and redWeight
        // is set. A NaN positionX also counts as no point, since NaN > -1 is false.
        if (!(params.positionX > -1.0f) && params.redWeight != -1) {
            nativeApplyFilterRGB(bitmap, width, height, params.redWeight, params.greenWeight, params.blueWeight);
        } else {
            // When positionX is at or below -1, x and y pass on unchanged, so nativeApplyFilterLoc
            // sees a negative x and averages the whole picture.
            float x = params.positionX;
            float y = params.positionY;
            if (params.positionX > -1.0f) {
                // Map the picked point from the stored view bounds onto the bitmap and clamp it
                RectF imageRect = new RectF(0.0f, 0.0f, width, height);
                // The larger ratio is taken, so the bounds, scaled around their centre, cover the
                // whole bitmap. For example, 500 by 400 bounds on a 1000 by 1000 bitmap give scale
                // max(2, 2.5) = 2.5.
                float scale = Math.max(imageRect.width() / params.bounds.width(), imageRect.height() / params.bounds.height());
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale, params.bounds.centerX(), params.bounds.centerY());
                // Then the bounds' centre is moved onto the bitmap's centre, so a point at the
                // bounds' centre maps to (width / 2, height / 2).
                matrix.postTranslate(imageRect.centerX() - params.bounds.centerX(), imageRect.centerY() - params.bounds.centerY());
                float[] mapped = new float[2];
                matrix.mapPoints(mapped, new float[]{x, y});
                x = mapped[0];
                float mappedY = mapped[1];
                float right = imageRect.right;
                if (x > right) {
                    x = right;
                }
                float left = imageRect.left;
                if (x < left) {
                    x = left;
                }
                // y is capped at the bottom edge (height) and then raised to at least 10, so the
                // patch is never centred in the top 10 rows.
                y = imageRect.bottom;
                if (!(mappedY > y)) {
                    y = mappedY;
                }
                float top = imageRect.top;
                if (y < top + 10.0f) {
                    y = top + 10.0f;
                }
            }
            // The casts truncate toward zero. An x clamped to width lies one column past the last,
            // and the patch test then still takes the two columns before it.
            nativeApplyFilterLoc(bitmap, width, height, (int) x, (int) y);
        }
        return bitmap;
    }

    /**
     * Makes the colour around (x, y) neutral grey; without a point (x or y below 0) the mean colour
     * of the whole picture is made grey.
     */
    protected void nativeApplyFilterLoc(Bitmap bitmap, int width, int height, int x, int y) {
        int[] pixels = PixelKernels.read(bitmap, width, height);
        // long sums cannot overflow even when the whole picture is summed.
        long r = 0, g = 0, b = 0, n = 0;
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                // With a point, only pixels within 2 of it on both axes count, giving at most a 5
                // by 5 patch clipped at the edges. For example, at (0, 10) the patch is 3 columns
                // by 5 rows, 15 pixels.
                if (x < 0 || y < 0 || (Math.abs(px - x) <= 2 && Math.abs(py - y) <= 2)) {
                    int c = pixels[py * width + px];
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
            }
        }
        // n stays 0 when no pixel falls in the patch, for example in a bitmap under 8 rows where y
        // was forced to 10; the bitmap is then left as it is.
        if (n > 0) {
            nativeApplyFilterRGB(bitmap, width, height, (int) (r / n), (int) (g / n), (int) (b / n));
        }
    }

    /**
     * Scales each channel so that the reference colour (red, green, blue) turns neutral grey.
     */
    protected void nativeApplyFilterRGB(Bitmap bitmap, int width, int height, int red, int green, int blue) {
        // Example: reference (200, 150, 100) gives grey 150 and factors 0.75, 1 and 1.5, so that
        // colour maps to (150, 150, 150).
        float grey = (red + green + blue) / 3.0f;
        // Math.max(1, ...) keeps a zero channel from dividing by zero; that channel is scaled as
        // if it were 1.
        float sr = grey / Math.max(1, red), sg = grey / Math.max(1, green), sb = grey / Math.max(1, blue);
        PixelKernels.map(bitmap, width, height, (r, g, b) -> PixelKernels.rgb(r * sr, g * sg, b * sb));
    }
}
