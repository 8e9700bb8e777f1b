/*
 * Offers the registry's photo filters for cutout images. A static list holds one property per
 * registry descriptor, with the key also used as its name. apply finds a property by that name,
 * runs the matching filter on one copy of the bitmap and draws the result over a second copy at
 * the property's strength. It then puts back the source's alpha.
 */
package com.fenvaro.cutoutfilterlib.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenvaro.photos.imagefilters.FilterRegistry;
import com.fenvaro.photos.imagefilters.params.FilterParams;

import java.util.ArrayList;
import java.util.List;

/** The cutout filters, done by the photo filters of com.fenvaro.photos.imagefilters (FilterRegistry). */
public class CutoutImageFilter {
    /**
     * Filled once when the class loads and shared by every instance. getFilters returns this same
     * list, so a strength set on one of its properties affects every later apply.
     */
    private static final List<ImageFilter.Property> FILTERS = new ArrayList<>();
    private final Context context;

    static {
        for (com.fenvaro.photos.imagefilters.ImageFilter.FilterDescriptor<?> descriptor : FilterRegistry.getDescriptors()) {
            FILTERS.add(new ImageFilterFx.FxProperty(descriptor.getKey(), descriptor.getKey()));
        }
    }

    public CutoutImageFilter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static List<ImageFilter.Property> getFilters() {
        return FILTERS;
    }

    /** The filtered copy of the bitmap, mixed with it by the property's strength. */
    public Bitmap apply(Bitmap source, String name) {
        ImageFilterFx.FxProperty property = null;
        // The loop has no break, so if two properties share a name the last one wins.
        for (ImageFilter.Property p : FILTERS) {
            if (p.getName().equals(name)) {
                property = (ImageFilterFx.FxProperty) p;
            }
        }
        com.fenvaro.photos.imagefilters.ImageFilter filter = property == null ? null : FilterRegistry.createFilter(property.getKey(), context);
        // An unknown name, an unregistered key or a null source gives null, not the input bitmap.
        if (filter == null || source == null) {
            return null;
        }
        FilterParams params = FilterRegistry.createParams(property.getKey());
        Bitmap filtered = filter.apply(source.copy(Bitmap.Config.ARGB_8888, true), params);
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        // Strength is clamped to 0..1 and scaled to an alpha. For example, 0.5 gives
        // Math.round(127.5) = 128, so the filtered copy covers about half.
        paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, property.getStrength()))));
        new Canvas(out).drawBitmap(filtered, 0, 0, paint);
        // The filters may fill transparent pixels; the cutout keeps its own outline.
        int w = out.getWidth(), h = out.getHeight();
        int[] src = new int[w * h], dst = new int[w * h];
        source.getPixels(src, 0, w, 0, 0, w, h);
        out.getPixels(dst, 0, w, 0, 0, w, h);
        for (int i = 0; i < dst.length; i++) {
            // Each pixel keeps the source's alpha byte and the blend's colour bytes. For example,
            // a source pixel 0x00FF0000 and a blended 0xFF123456 give 0x00123456.
            dst[i] = (src[i] & 0xFF000000) | (dst[i] & 0x00FFFFFF);
        }
        out.setPixels(dst, 0, w, 0, 0, w, h);
        return out;
    }
}
