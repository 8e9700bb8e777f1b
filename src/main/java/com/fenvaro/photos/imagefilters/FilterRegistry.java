/*
 * Keeps one descriptor per filter key, filled once when the class loads. It turns a key into that
 * filter's descriptor, fresh params or a new filter instance. An unknown key gives null rather
 * than an exception, and createFilter builds the filter by reflection from the class its
 * descriptor names.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;

import com.fenvaro.photos.imagefilters.params.FilterParams;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filters' descriptors by key: makes a filter's params and the filter that applies them.
 */
public final class FilterRegistry {
    /**
     * A LinkedHashMap, so getDescriptors lists the filters in the order the static block registers
     * them.
     */
    private static final Map<String, ImageFilter.FilterDescriptor<?>> DESCRIPTORS = new LinkedHashMap<>();

    static {
        register(new ImageFilterArt.ArtFilterDescriptor());
        register(new ImageFilterBw.BwFilterDescriptor());
        register(new ImageFilterContrast.ContrastFilterDescriptor());
        register(new ImageFilterContrastEdge.ContrastEdgeFilterDescriptor());
        register(new ImageFilterSaturated.SaturatedFactory());
        register(new ImageFilterShadows.ShadowsFactory());
        register(new ImageFilterShadowsEdge.ShadowsEdgeFactory());
        register(new ImageFilterTemperature.TemperatureFactory());
        register(new ImageFilterTemperatureEdge.TemperatureEdgeFactory());
        register(new ImageFilterRosy.RosyFactory());
        register(new ImageFilterSkinWhiten.SkinWhitenFactory());
        register(new ImageFilterSketch.SketchFactory());
        register(new ImageFilterBlurry.BlurryFilterDescriptor());
        register(new ImageFilterRemoveEdges.RemoveEdgesFactory());
        register(new ImageFilterWBalance.WBalanceFactory());
    }

    private FilterRegistry() {
    }

    private static void register(ImageFilter.FilterDescriptor<?> descriptor) {
        // A second descriptor with the same key replaces the first but keeps the first one's place
        // in the order.
        DESCRIPTORS.put(descriptor.getKey(), descriptor);
    }

    public static List<ImageFilter.FilterDescriptor<?>> getDescriptors() {
        // Copies the values, so the returned list neither follows later changes nor can change the
        // registry.
        return Collections.unmodifiableList(new ArrayList<>(DESCRIPTORS.values()));
    }

    /** The descriptor of the key, or null for a key no filter has. */
    public static ImageFilter.FilterDescriptor<?> getDescriptor(String key) {
        return DESCRIPTORS.get(key);
    }

    /** New params for the key, or null for a key no filter has. */
    public static FilterParams createParams(String key) {
        ImageFilter.FilterDescriptor<?> descriptor = DESCRIPTORS.get(key);
        return descriptor == null ? null : descriptor.createParams();
    }

    /** A new filter for the key; filters that load resources take the context. */
    public static ImageFilter<?> createFilter(String key, Context context) {
        ImageFilter.FilterDescriptor<?> descriptor = DESCRIPTORS.get(key);
        if (descriptor == null) {
            return null;
        }
        try {
            // Takes the first constructor found that has either a single Context or no parameters.
            // getDeclaredConstructors gives no set order, so a class with both may be built either
            // way.
            for (Constructor<?> constructor : descriptor.getFilterClass().getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 1 && types[0] == Context.class) {
                    return (ImageFilter<?>) constructor.newInstance(context);
                }
                if (types.length == 0) {
                    return (ImageFilter<?>) constructor.newInstance();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create the filter " + key, e);
        }
        // Reached when the filter class has neither constructor shape, so the caller gets null, as
        // for an unknown key.
        return null;
    }
}
