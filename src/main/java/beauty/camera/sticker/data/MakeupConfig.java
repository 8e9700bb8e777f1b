/*
 * Describes the makeup looks the camera offers. getBeautyFaceMakeup builds the looks with their
 * per-part intensities. The two static maps are filled once at class load and keyed by the same
 * string resource ids: one gives a look's overall level, the other its paired filter with that
 * filter's level. A look absent from a map has no entry there, so get returns null: neighbour has
 * a level but no filter, and none is in neither map.
 */
package beauty.camera.sticker.data;

import androidx.core.util.Pair;

import beauty.camera.sticker.photoeditor.R;
import com.faceunity.entity.Filter;
import com.faceunity.entity.Makeup;
import com.faceunity.entity.MakeupItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's makeup looks (the first is "none"), each look's overall level and the filter paired
 * with it, keyed by the look's name resource.
 */
public final class MakeupConfig {
    public static final Map<Integer, Float> MAKEUP_OVERALL_LEVEL = new HashMap<>();
    /**
     * Each value pairs the filter with its strength. Both maps are plain mutable HashMaps shared
     * by every caller.
     */
    public static final Map<Integer, Pair<Filter, Float>> MAKEUP_FILTERS = new HashMap<>();

    static {
        MAKEUP_OVERALL_LEVEL.put(R.string.fu_makeup_peach, 0.7F);
        MAKEUP_OVERALL_LEVEL.put(R.string.fu_makeup_elegant, 0.8F);
        MAKEUP_OVERALL_LEVEL.put(R.string.fu_makeup_neighbour, 0.6F);
        // Each paired filter level equals that look's overall level above: peach 0.7 and elegant
        // 0.8.
        MAKEUP_FILTERS.put(R.string.fu_makeup_peach, new Pair<>(FilterRepository.TENDER, 0.7F));
        MAKEUP_FILTERS.put(R.string.fu_makeup_elegant, new Pair<>(FilterRepository.WARM, 0.8F));
    }

    private MakeupConfig() {
    }

    public static List<Makeup> getBeautyFaceMakeup() {
        // Builds a new list of new Makeup objects on every call, ordered none, peach, elegant,
        // neighbour at positions 0 to 3. The none look carries an empty item list.
        return new ArrayList<>(Arrays.asList(
                new Makeup(R.string.fu_makeup_none, R.drawable.fu_makeup_none, Collections.<MakeupItem>emptyList()),
                new Makeup(R.string.fu_makeup_peach, R.drawable.fu_makeup_peach, Arrays.asList(
                        new MakeupItem("makeup_intensity_lip", 0.7F), new MakeupItem("makeup_intensity_blusher", 0.56F))),
                new Makeup(R.string.fu_makeup_elegant, R.drawable.fu_makeup_elegant, Arrays.asList(
                        new MakeupItem("makeup_intensity_lip", 0.8F), new MakeupItem("makeup_intensity_eye", 0.8F))),
                new Makeup(R.string.fu_makeup_neighbour, R.drawable.fu_makeup_neighbour, Arrays.asList(
                        new MakeupItem("makeup_intensity_lip", 0.6F), new MakeupItem("makeup_intensity_eyebrow", 0.3F)))));
    }
}
