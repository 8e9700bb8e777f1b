/*
 * Turns a bitmap into a pencil sketch in place, using a paper texture and an overlay decoded from
 * app resources through the Context given to the constructor. apply converts the parameter value
 * into a darkness factor. On the first call, and on every call with parameters loaded from JSON,
 * it may detect faces and it scales the texture and overlay to the bitmap's size. It then passes
 * everything to nativeApplyFilter and logs the time taken. The detector, face count, scaled
 * bitmaps and a status flag are kept between calls, and apply does nothing while that status is 0.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.util.JsonWriter;
import android.util.Log;

import com.fenvaro.photos.imagefilters.params.FilterParams;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class ImageFilterSketch extends ImageFilter<ImageFilterSketch.SketchParams> {
    /**
     * Needed to decode the texture and overlay; apply does nothing while it is null.
     */
    private Context context;
    /**
     * Created at most once, for an even width and the height of the first bitmap it sees, and kept
     * for later calls.
     */
    private FaceDetector faceDetector;
    /**
     * Taken from the parameters on each call and possibly overwritten by detection; any non-zero
     * count softens the darkening.
     */
    private int faceCount;
    /**
     * Set when the texture and overlay are first prepared; after that they are rebuilt only for
     * parameters loaded from JSON.
     */
    private boolean initialized = false;
    private Bitmap overlay;
    /**
     * Set to 0 while apply runs. Afterwards it holds nativeApplyFilter's result, or stays 0 when
     * the texture or overlay is missing, which stops all later calls from doing anything.
     */
    private int status = 1;
    private Bitmap texture;

    @Override
    public String getName() {
        return "ImageFilterSketch";
    }

    public static class SketchFactory implements ImageFilter.FilterDescriptor<SketchParams> {
        private float value = 0.0f;
        private boolean showColor = false;
        private int faceSize = 0;
        private int status = 1;

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterSketch.class;
        }

        @Override
        public int getIconResId() {
            return ImageIconIds.sketch;
        }

        @Override
        public String getKey() {
            return "SKETCH";
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.sketch;
        }

        @Override
        public SketchParams createParams() {
            return new SketchParams("SKETCH", this.value, this.showColor, this.faceSize);
        }
    }

    public static class SketchParams extends FilterParams {
        private int faceSize;
        /**
         * Set only by readParams. It makes apply trust the stored faceSize instead of detecting
         * faces, and rebuild the texture and overlay on every call.
         */
        private boolean loaded = false;
        private boolean showColor = true;
        private int status = 1;
        private float value = 1.0f;

        public SketchParams() {
            super("SKETCH");
        }

        @Override
        public void readParams(JSONObject json) {
            this.loaded = true;
            // getBooleanValue and getIntValue give false and 0 for missing keys. getFloat returns
            // null for a missing sketchValue, and that null fails when unboxed into the float
            // field.
            this.value = json.getFloat("sketchValue");
            this.showColor = json.getBooleanValue("isShowColor");
            this.faceSize = json.getIntValue("faceSize");
        }

        @Override
        public void writeParams(JsonWriter writer) throws IOException {
            writer.name("PARAMETER");
            writer.beginObject();
            writer.name("sketchValue");
            writer.value(this.value);
            writer.name("isShowColor");
            writer.value(this.showColor);
            writer.name("faceSize");
            writer.value(this.faceSize);
            writer.endObject();
        }

        public int getFaceSize() {
            return this.faceSize;
        }

        public float getValue() {
            return this.value;
        }

        public boolean isLoaded() {
            return this.loaded;
        }

        public boolean isShowColor() {
            return this.showColor;
        }

        public void setFaceSize(int faceSize) {
            this.faceSize = faceSize;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setShowColor(boolean showColor) {
            this.showColor = showColor;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public SketchParams(String key, float value, boolean showColor, int faceSize) {
            super("SKETCH");
            this.value = value;
            this.showColor = showColor;
            this.faceSize = faceSize;
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, SketchParams sketchParams) {
        if (sketchParams != null && this.status != 0) {
            if (this.context != null) {
                this.status = 0;
                sketchParams.setStatus(0);
                // The value becomes a darkness factor: 0 gives 1, 20 gives 1.5 and 40 gives 2.
                float value = (sketchParams.getValue() / 40.0f) + 1.0f;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Starts from the stored face count, so loaded parameters reuse it without
                // detection.
                this.faceCount = sketchParams.getFaceSize();
                if (!this.initialized || sketchParams.isLoaded()) {
                    this.initialized = true;
                    // Faces are detected only once, and not for parameters restored from JSON
                    if (this.faceDetector == null && !sketchParams.isLoaded()) {
                        // The detector searches for at most one face and uses the same even width
                        // as the bitmap passed to findFaces below.
                        this.faceDetector = new FaceDetector(width & ~1, height, 1);
                        FaceDetector.Face[] faces = new FaceDetector.Face[1];
                        // FaceDetector needs an even-width RGB_565 bitmap, so a mutable copy of
                        // the even-width part is passed and the source keeps its format.
                        this.faceCount = this.faceDetector.findFaces(Bitmap.createBitmap(bitmap, 0, 0, width & ~1, height).copy(Bitmap.Config.RGB_565, true), faces);
                        // Saving the count in the parameters lets writeParams store it, so
                        // restored parameters skip detection.
                        sketchParams.setFaceSize(this.faceCount);
                    }
                    // Both branches decode the same texture resource, so the face count does not
                    // change which texture is used.
                    if (this.faceCount != 0) {
                        this.texture = BitmapFactory.decodeResource(this.context.getResources(), ImageIconIds.sketchTexture);
                    } else {
                        this.texture = BitmapFactory.decodeResource(this.context.getResources(), ImageIconIds.sketchTexture);
                    }
                    if (this.texture != null) {
                        int textureWidth = this.texture.getWidth();
                        int textureHeight = this.texture.getHeight();
                        Matrix matrix = new Matrix();
                        // Scales the texture to exactly the bitmap's size; for example, a 500 by
                        // 400 texture on a 1000 by 1000 picture gets factors 2 and 2.5.
                        matrix.postScale(width * 1.0f / textureWidth, height * 1.0f / textureHeight);
                        this.texture = Bitmap.createBitmap(this.texture, 0, 0, textureWidth, textureHeight, matrix, false);
                        this.overlay = BitmapFactory.decodeResource(this.context.getResources(), ImageIconIds.sketchOverlay);
                        if (this.overlay != null) {
                            // The overlay resource must be at least as large as the texture,
                            // because it is cut to the texture's width and height and scaled by
                            // the same matrix; createBitmap rejects a smaller source.
                            this.overlay = Bitmap.createBitmap(this.overlay, 0, 0, textureWidth, textureHeight, matrix, false);
                        }
                    }
                }
                long currentTimeMillis = System.currentTimeMillis();
                // Both scaled bitmaps must exist; otherwise status stays 0 and the bitmap is
                // returned unchanged.
                if (!(this.overlay == null || this.texture == null)) {
                    this.status = nativeApplyFilter(bitmap, this.overlay, this.texture, bitmap.getWidth(), bitmap.getHeight(), value, sketchParams.isShowColor(), this.faceCount != 0);
                }
                sketchParams.setStatus(this.status);
                long endTimeMillis = System.currentTimeMillis();
                // Every run logs the elapsed milliseconds at error level, along with the size and
                // face count.
                Log.e("ImageFilterSketch", "apply =" + (endTimeMillis - currentTimeMillis) + " w=" + width + " h=" + height + " hasFace=" + this.faceCount);
            }
        }
        return bitmap;
    }

    /**
     * Pencil sketch: the grey picture colour-dodged with its blurred negative, darkened by value
     * (1 to 2; a face softens it) and shaded by the grey picture to the power value / 2 (flat areas keep
     * a pencil tone), multiplied by the paper texture, then tinted with the photo's colours if showColor,
     * and the overlay laid over it by its alpha.
     */
    protected int nativeApplyFilter(Bitmap bitmap, Bitmap overlay, Bitmap texture, int width, int height, float value, boolean showColor, boolean hasFace) {
        int[] pixels = PixelKernels.read(bitmap, width, height);
        int[] negative = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Each negative pixel is an opaque grey of 255 minus the luminance. Multiplying by
            // 0x010101 copies that byte into red, green and blue, so luminance 55 gives
            // 0xFFC8C8C8.
            negative[i] = 0xFF000000 | (255 - PixelKernels.luminance(pixels[i])) * 0x010101;
        }
        negative = PixelKernels.blur(negative, width, height, 2);
        // Texture lookups are clamped to the smaller of the bitmap and texture sizes, so a texture
        // smaller than the picture repeats its last row and column.
        int textureWidth = Math.min(width, texture.getWidth()), textureHeight = Math.min(height, texture.getHeight());
        int[] paper = PixelKernels.read(texture, texture.getWidth(), texture.getHeight());
        int[] cover = PixelKernels.read(overlay, overlay.getWidth(), overlay.getHeight());
        // With a face, only 80% of the extra darkness is used, so value 2 becomes 1.8.
        float darkness = hasFace ? 1 + (value - 1) * 0.8f : value;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x, c = pixels[i];
                int grey = PixelKernels.luminance(c);
                // Colour dodge: the grey is divided by the inverse of the blurred negative and
                // capped at 255. For example, grey 100 with a blurred negative of 155 gives 100 *
                // 255 / 100 = 255, which is white.
                float dodge = Math.min(255, grey * 255.0f / Math.max(1, 255 - (negative[i] & 0xFF)));
                // Example: dodge 255, darkness 2, grey 128 and white paper give 255 * (128 /
                // 255)^1 * 255 / 255 = 128.
                float tone = Math.max(0, 255 - (255 - dodge) * darkness) * (float) Math.pow(grey / 255.0f, darkness / 2)
                        * PixelKernels.luminance(paper[Math.min(y, textureHeight - 1) * texture.getWidth() + Math.min(x, textureWidth - 1)]) / 255;
                float r = tone, g = tone, b = tone;
                if (showColor) {
                    // Colour mode scales the original channels by tone / 255, so the photo's hues
                    // stay while the sketch supplies the lightness.
                    r = ((c >> 16) & 0xFF) * tone / 255;
                    g = ((c >> 8) & 0xFF) * tone / 255;
                    b = (c & 0xFF) * tone / 255;
                }
                int o = cover[Math.min(y, overlay.getHeight() - 1) * overlay.getWidth() + Math.min(x, overlay.getWidth() - 1)];
                // The overlay's alpha runs from 0 to 1; the unsigned shift >>> keeps alphas above
                // 127 positive.
                float a = (o >>> 24) / 255.0f;
                // The overlay colour is mixed in by its alpha, and the source pixel keeps its own
                // alpha.
                pixels[i] = (c & 0xFF000000) | PixelKernels.rgb(r * (1 - a) + ((o >> 16) & 0xFF) * a,
                        g * (1 - a) + ((o >> 8) & 0xFF) * a, b * (1 - a) + (o & 0xFF) * a);
            }
        }
        PixelKernels.write(bitmap, pixels, width, height);
        return 1;
    }

    ImageFilterSketch(Context context) {
        this.context = context;
        this.status = 1;
    }
}
