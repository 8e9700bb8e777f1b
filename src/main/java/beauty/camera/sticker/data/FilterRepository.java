/*
 * Holds the renderer's fixed filters as shared constants and hands out the list for type 0 in
 * display order, with origin first. MakeupConfig pairs its looks with TENDER and WARM from here.
 */
package beauty.camera.sticker.data;

import beauty.camera.sticker.photoeditor.R;
import com.faceunity.entity.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The renderer's filters by type. Type 0 is the camera's list, led by "origin", the no-filter entry.
 */
public final class FilterRepository {
    public static final Filter ORIGIN = new Filter("origin", R.string.fu_filter_origin, R.drawable.fu_filter_origin);
    public static final Filter NATURAL = new Filter("ziran1", R.string.fu_filter_natural, R.drawable.fu_filter_natural);
    public static final Filter TENDER = new Filter("fennen1", R.string.fu_filter_tender, R.drawable.fu_filter_tender);
    public static final Filter WHITE = new Filter("bailiang1", R.string.fu_filter_white, R.drawable.fu_filter_white);
    public static final Filter WARM = new Filter("nuansediao1", R.string.fu_filter_warm, R.drawable.fu_filter_warm);

    private FilterRepository() {
    }

    public static List<Filter> getFiltersByFilterType(int type) {
        // Any other type, negative ones included, gets the immutable empty list, and adding to it
        // throws UnsupportedOperationException.
        if (type != 0) {
            return Collections.emptyList();
        }
        // Builds a fresh ArrayList on each call, so one caller can reorder or add without changing
        // another caller's list. The five Filter objects in it are the shared constants.
        return new ArrayList<>(Arrays.asList(ORIGIN, NATURAL, TENDER, WHITE, WARM));
    }
}
