/*
 * Collects the drawable resource ids the filters use, so filter code names them through one class.
 * Most are list icons; sketchTexture and sketchOverlay are images the sketch filter draws with.
 */
package com.fenvaro.photos.imagefilters;

import lib.photo.editor.res.R;

/** The filters' icon drawables, and the sketch filter's texture and overlay. */
final class ImageIconIds {
    static final int ART = R.drawable.filter_icon_art;
    static final int BW = R.drawable.filter_icon_bw;
    static final int CONTRAST = R.drawable.filter_icon_contrast;
    static final int temperature = R.drawable.filter_icon_temperature;
    static final int saturated = R.drawable.filter_icon_saturated;
    static final int shadows = R.drawable.filter_icon_shadows;
    static final int rosy = R.drawable.filter_icon_rosy;
    static final int skinWhiten = R.drawable.filter_icon_skin_whiten;
    static final int sketch = R.drawable.filter_icon_sketch;
    static final int sketchTexture = R.drawable.filter_sketch_texture;
    static final int sketchOverlay = R.drawable.filter_sketch_overlay;
    static final int BLURRY = R.drawable.filter_icon_blurry;
    static final int removeEdges = R.drawable.filter_icon_remove_edges;

    /**
     * Private, so the class only holds constants and is never instantiated.
     */
    private ImageIconIds() {
    }
}
