/*
 * Blurs a picture, either wholly in place or through a brushed mask so that painted strokes keep
 * the sharp original while the rest takes the blur. apply keeps a blurred copy in cachedBitmap
 * between calls and uses the busy flag to skip calls made while a pass is running. On a save pass,
 * BlurryParams supplies the recorded brush paths, which are erased out of a copy of the cached
 * blur; the copy then serves as an alpha mask to blend the blur back into the source. BlurryParams
 * also records size, mode and flags to JSON so a saved edit can be replayed.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.JsonWriter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.brush.BrushPath;
import com.fenvaro.photos.imagefilters.params.FilterParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageFilterBlurry extends ImageFilter<ImageFilterBlurry.BlurryParams> {
    private Context context;
    /**
     * Blurred copy of the last source, reused across preview calls and recycled after a save pass.
     */
    private Bitmap cachedBitmap;
    private Paint paint;
    /**
     * 1 when idle, 0 while apply is working; it is reset from the pixel routine's result.
     */
    private int busy = 1;

    ImageFilterBlurry(Context context) {
        this.context = context;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeWidth(50.0F);
        this.paint.setFilterBitmap(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // With alpha 0 and SRC_IN, each stroke leaves the canvas transparent where it is drawn,
        // which erases the brushed areas from the mask copy.
        this.paint.setAlpha(0);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }


    @Override
    public String getName() {
        return "迷雾";
    }

    @Override
    public Bitmap apply(Bitmap srcBitmap, BlurryParams params) {
        // busy is 0 while a previous pass has not finished
        if (params == null || this.busy == 0) {
            return srcBitmap;
        }
        // Marked busy before any work, so a call that arrives before this one resets the flag
        // returns the source untouched.
        this.busy = 0;
        int radius = (int) params.getRadius();
        // A radius that truncates to 0 changes nothing, yet the params are still marked done.
        if (radius == 0) {
            this.busy = 1;
            params.setState(1);
            return srcBitmap;
        }
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        // Mode 3 blurs the whole source in place and bypasses the cache and brush paths.
        if (params.getMode() == 3) {
            // The pixel routine returns 1, which makes the filter idle again.
            this.busy = nativeApplyFilter(srcBitmap, srcBitmap, srcBitmap, width, height, radius, params.getMode());
            params.setResultBitmap(srcBitmap);
            params.setState(1);
            return srcBitmap;
        }
        // Params not loaded from JSON take the current bitmap size, so a later save records the
        // size the paths were drawn at.
        if (!params.isInitialized()) {
            params.setWidth(width);
            params.setHeight(height);
        }
        // A fresh blurred copy is built when there is none and this is not a save pass, when the
        // blur changed, or on every replay of loaded params; otherwise the earlier copy is reused.
        if ((this.cachedBitmap == null && !params.isSaveOperate()) || params.isChangeBlur() || params.isInitialized()) {
            this.cachedBitmap = srcBitmap.copy(srcBitmap.getConfig(), true);
            this.busy = nativeApplyFilter(this.cachedBitmap, null, srcBitmap, width, height, radius, params.getMode());
            params.setResultBitmap(this.cachedBitmap);
        } else {
            this.busy = 1;
        }
        // On a save pass the mask is built only when there are paths and a cached blur; either way
        // the cache is then dropped, so the next call rebuilds it.
        if (params.isSaveOperate()) {
            List<BrushPath> pathList = params.getPathList();
            if (pathList != null && pathList.size() > 0 && this.cachedBitmap != null) {
                Bitmap bitmap = this.cachedBitmap.copy(this.cachedBitmap.getConfig(), true);
                // Loaded paths use the recorded size, so the mask is scaled to that size, drawn
                // on, and scaled back: recorded 2000 against a current width of 1000 gives sx 2,
                // then sx2 = 1 / (2000 / 1000) = 0.5.
                if (params.isInitialized()) {
                    Matrix matrix = new Matrix();
                    float sx = params.getWidth() * 1.0F / width;
                    float sy = params.getHeight() * 1.0F / height;
                    matrix.postScale(sx, sy, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2));
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    Canvas canvas = new Canvas(bitmap);
                    for (int i = 0; i < pathList.size(); i++) {
                        BrushPath brushPath = pathList.get(i);
                        this.paint.setStrokeWidth(brushPath.getSize());
                        canvas.drawPath(brushPath.getLinePath(), this.paint);
                    }
                    matrix.reset();
                    float sx2 = 1.0F / (bitmap.getWidth() * 1.0F / width);
                    float sy2 = 1.0F / (bitmap.getHeight() * 1.0F / height);
                    matrix.postScale(sx2, sy2, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                } else {
                    Canvas canvas2;
                    canvas2 = new Canvas(bitmap);
                    for (int k = 0; k < pathList.size(); k++) {
                        BrushPath brushPath2 = pathList.get(k);
                        this.paint.setStrokeWidth(brushPath2.getSize());
                        canvas2.drawPath(brushPath2.getLinePath(), this.paint);
                    }
                }
                // Mode 2 with a mask selects the blend branch of the pixel routine.
                this.busy = nativeApplyFilter(this.cachedBitmap, bitmap, srcBitmap, width, height, radius, 2);
            }
            if (this.cachedBitmap != null) {
                this.cachedBitmap.recycle();
                this.cachedBitmap = null;
            }
        } else {
            this.busy = 1;
        }
        params.setState(1);
        return srcBitmap;
    }

    /**
     * Mode 3 blurs output in place. Without a mask, blurred gets a blurred copy of output. With a
     * mask (mode 2), each output pixel takes the blurred pixel as far as the mask is opaque there,
     * so the brushed (transparent) parts keep the original.
     */
    protected int nativeApplyFilter(Bitmap blurred, Bitmap mask, Bitmap output, int width, int height, int radius, int mode) {
        // Without a mask, the blur of output is written back to output in mode 3, or into blurred
        // otherwise.
        if (mode == 3 || mask == null) {
            int[] pixels = PixelKernels.blur(PixelKernels.read(output, width, height), width, height, radius);
            PixelKernels.write(mode == 3 ? output : blurred, pixels, width, height);
            return 1;
        }
        int[] blur = PixelKernels.read(blurred, width, height);
        int[] out = PixelKernels.read(output, width, height);
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int[] alpha = PixelKernels.read(mask, maskWidth, maskHeight);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // The mask's top byte is its alpha, and the coordinates are clamped to the mask's
                // last row and column, so a smaller mask repeats its edge pixels; a = 0.5 gives an
                // even mix of original and blur.
                float a = (alpha[Math.min(y, maskHeight - 1) * maskWidth + Math.min(x, maskWidth - 1)] >>> 24) / 255.0f;
                int o = out[i], b = blur[i];
                // The output keeps its own alpha; only the colour channels are blended.
                out[i] = (o & 0xFF000000) | PixelKernels.rgb(
                        ((o >> 16) & 0xFF) * (1 - a) + ((b >> 16) & 0xFF) * a,
                        ((o >> 8) & 0xFF) * (1 - a) + ((b >> 8) & 0xFF) * a,
                        (o & 0xFF) * (1 - a) + (b & 0xFF) * a);
            }
        }
        PixelKernels.write(output, out, width, height);
        return 1;
    }

    /**
     * Carries the blur radius, mode, recorded size, flags and brush paths, plus the result bitmap
     * that apply hands back to the caller.
     */
    public static class BlurryParams extends FilterParams {
        private float radius = 1.0F;
        private boolean reverse;
        private int width;
        private int height;
        private int mode;
        private int state = 1;
        private boolean saveOperate = false;
        private Bitmap maskBitmap;
        private Bitmap resultBitmap;
        private boolean changeBlur = false;
        private boolean initialized = false;
        /**
         * Brush strokes for the save pass; readParams and setPathList refill this same list
         * instead of replacing it.
         */
        private List<BrushPath> pathList = new ArrayList();

        /**
         * The key argument is not stored; every instance is keyed FILTER_BLURRY.
         */
        public BlurryParams(String key, float radius) {
            super("FILTER_BLURRY");
            this.radius = radius;
        }

        public void setSaveOperate(boolean saveOperate) {
            this.saveOperate = saveOperate;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public BlurryParams() {
            super("FILTER_BLURRY");
        }

        @Override
        public void readParams(JSONObject jsonObject) {
            // Marks the params as loaded, which makes apply rebuild the blur and scale the paths
            // from the recorded size.
            this.initialized = true;
            this.radius = jsonObject.getFloatValue("blurryRadius");
            this.saveOperate = jsonObject.getBooleanValue("blurrySaveOperate");
            this.reverse = jsonObject.getBooleanValue("blurryReverse");
            this.changeBlur = jsonObject.getBooleanValue("blurryIsChangeBlur");
            this.width = jsonObject.getIntValue("blurryWidth");
            this.height = jsonObject.getIntValue("blurryHeight");
            this.mode = jsonObject.getIntValue("blurryMode");
            List<BrushPath> pathList = new ArrayList();
            // A missing or empty SinglePathData array leaves the path list empty.
            JSONArray jsonArray = jsonObject.getJSONArray("SinglePathData");
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonPathObj = jsonArray.getJSONObject(i);
                    BrushPath brushPath = new BrushPath();
                    brushPath.deSerialize(jsonPathObj);
                    pathList.add(brushPath);
                }
            }
            // The old list is cleared and refilled, so holders of the list returned by getPathList
            // see the loaded paths.
            if (this.pathList == null) {
                this.pathList = new ArrayList();
            } else {
                this.pathList.clear();
            }
            this.pathList.addAll(pathList);
        }

        @Override
        public void writeParams(JsonWriter jsonWriter) throws IOException {
            jsonWriter.name("PARAMETER");
            jsonWriter.beginObject();
            jsonWriter.name("blurryRadius");
            jsonWriter.value(this.radius);
            jsonWriter.name("blurrySaveOperate");
            jsonWriter.value(this.saveOperate);
            jsonWriter.name("blurryReverse");
            jsonWriter.value(this.reverse);
            jsonWriter.name("blurryIsChangeBlur");
            jsonWriter.value(this.changeBlur);
            jsonWriter.name("blurryWidth");
            jsonWriter.value(this.width);
            jsonWriter.name("blurryHeight");
            jsonWriter.value(this.height);
            jsonWriter.name("blurryMode");
            jsonWriter.value(this.mode);
            // The path array is written only when there are paths, which readParams treats the
            // same as an empty array.
            if (this.pathList != null && this.pathList.size() > 0) {
                jsonWriter.name("SinglePathData");
                jsonWriter.beginArray();
                for (BrushPath brushPathData : this.pathList) {
                    brushPathData.serialize(jsonWriter);
                }
                jsonWriter.endArray();
            }
            jsonWriter.endObject();
        }

        public Bitmap getResultBitmap() {
            return this.resultBitmap;
        }

        public int getMode() {
            return this.mode;
        }

        public int getHeight() {
            return this.height;
        }

        public List<BrushPath> getPathList() {
            return this.pathList;
        }

        public float getRadius() {
            return this.radius;
        }

        public int getWidth() {
            return this.width;
        }

        public boolean isChangeBlur() {
            return this.changeBlur;
        }

        public boolean isSaveOperate() {
            return this.saveOperate;
        }

        public boolean isInitialized() {
            return this.initialized;
        }

        public void setResultBitmap(Bitmap resultBitmap) {
            this.resultBitmap = resultBitmap;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setChangeBlur(boolean changeBlur) {
            this.changeBlur = changeBlur;
        }

        public void setMaskBitmap(Bitmap maskBitmap) {
            this.maskBitmap = maskBitmap;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setPathList(List<BrushPath> pathList) {
            // A null or empty argument leaves the current paths in place rather than clearing
            // them.
            if (pathList != null && pathList.size() > 0) {
                this.pathList.clear();
                this.pathList.addAll(pathList);
            }
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setReverse(boolean reverse) {
            this.reverse = reverse;
        }
    }

    public static class BlurryFilterDescriptor implements ImageFilter.FilterDescriptor<BlurryParams> {
        @Override
        public String getKey() {
            return "FILTER_BLURRY";
        }

        private float radius = 1.0F;
        private String label;
        private int size = 1;

        @Override
        public int getIconResId() {
            return ImageIconIds.BLURRY;
        }

        @Override
        public int getTitleResId() {
            return ImageTitleIds.BLURRY;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterBlurry.class;
        }

        @Override
        public ImageFilterBlurry.BlurryParams createParams() {
            // label is never assigned, but the key passed is unused; new params start with a
            // radius of 1.
            return new ImageFilterBlurry.BlurryParams(this.label, this.radius);
        }
    }
}
