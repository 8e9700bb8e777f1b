/*
 * Holds the string resource ids of the filters' titles, under the same field names ImageIconIds
 * uses for their icons.
 */
package com.fenvaro.photos.imagefilters;

import lib.photo.editor.res.R;

/** The filters' title strings. */
final class ImageTitleIds {
    static final int ART = R.string.filter_title_art;
    static final int BW = R.string.filter_title_bw;
    static final int CONTRAST = R.string.filter_title_contrast;
    static final int temperature = R.string.filter_title_temperature;
    static final int saturated = R.string.filter_title_saturated;
    static final int shadows = R.string.filter_title_shadows;
    static final int rosy = R.string.filter_title_rosy;
    static final int skinWhiten = R.string.filter_title_skin_whiten;
    static final int sketch = R.string.filter_title_sketch;
    static final int BLURRY = R.string.filter_title_blurry;
    static final int removeEdges = R.string.filter_title_remove_edges;

    /**
     * Private, so the class is only a holder of constants.
     */
    private ImageTitleIds() {
    }
}
