/*
 * Keeps beauty levels in values, keyed by resource id, beside a defaults map built once from two
 * paired tables of ids and defaults, one for skin and one for shape. A reset copies the defaults
 * back into values for one group, and the change checks compare each id's value with its default.
 * Filter levels fall back to 0.4 for filters never set, while makeupLevels and currentFilter are
 * plain public state.
 */
package beauty.camera.sticker.data;

import android.util.SparseArray;

import beauty.camera.sticker.photoeditor.R;
import com.faceunity.entity.Filter;

import java.util.HashMap;
import java.util.Map;

/**
 * The beauty levels of one camera session, keyed by the panel's item ids (0..1; the two-way face
 * shapes rest at 0.5), with each filter's level, each makeup's level and the current filter.
 */
public class BeautyParamManager {
    private static final float DEFAULT_FILTER_LEVEL = 0.4F;
    /**
     * Ids and defaults are paired by index, 8 skin and 15 shape entries: a defaults array shorter
     * than its id array throws ArrayIndexOutOfBoundsException in the constructor, and extra
     * defaults are ignored.
     */
    private static final int[] SKIN_IDS = {R.id.beauty_box_color_level, R.id.beauty_box_blur_level,
            R.id.beauty_box_red_level, R.id.beauty_box_eye_bright, R.id.beauty_box_tooth_whiten,
            R.id.beauty_box_pouch, R.id.beauty_box_nasolabial, R.id.beauty_box_skin_detect};
    private static final float[] SKIN_DEFAULTS = {0.3F, 0.7F, 0.3F, 0F, 0F, 0F, 0F, 1F};
    private static final int[] SHAPE_IDS = {R.id.beauty_box_eye_enlarge, R.id.beauty_box_cheek_thinning,
            R.id.beauty_box_cheek_v, R.id.beauty_box_cheek_narrow, R.id.beauty_box_cheek_small,
            R.id.beauty_box_intensity_chin, R.id.beauty_box_intensity_forehead, R.id.beauty_box_intensity_nose,
            R.id.beauty_box_intensity_mouth, R.id.beauty_box_canthus, R.id.beauty_box_eye_space,
            R.id.beauty_box_eye_rotate, R.id.beauty_box_long_nose, R.id.beauty_box_philtrum, R.id.beauty_box_smile};
    private static final float[] SHAPE_DEFAULTS = {0.4F, 0F, 0.5F, 0F, 0F, 0.5F, 0.5F, 0.5F, 0.5F, 0F, 0.5F,
            0.5F, 0.5F, 0.5F, 0F};

    private final SparseArray<Float> values = new SparseArray<>();
    private final SparseArray<Float> defaults = new SparseArray<>();
    private final Map<String, Float> filterLevels = new HashMap<>();
    public final Map<String, Float> makeupLevels = new HashMap<>();
    public Filter currentFilter;

    /** Every camera mode starts from the same defaults. */
    public BeautyParamManager(int mode) {
        for (int i = 0; i < SKIN_IDS.length; i++) {
            defaults.put(SKIN_IDS[i], SKIN_DEFAULTS[i]);
        }
        for (int i = 0; i < SHAPE_IDS.length; i++) {
            defaults.put(SHAPE_IDS[i], SHAPE_DEFAULTS[i]);
        }
        // The defaults must be filled first, because the resets copy their values from them.
        resetFaceSkin();
        resetFaceShape();
    }

    public float getValue(int id) {
        // Ids never set and not found in either table read as 0.
        return values.get(id, 0F);
    }

    public void setValue(int id, float value) {
        values.put(id, value);
    }

    public boolean isValueChanged(int id) {
        // An exact comparison: blur set back to 0.7 counts as unchanged, while 0.71 counts as
        // changed; ids outside the tables are compared against 0.
        return Float.compare(getValue(id), defaults.get(id, 0F)) != 0;
    }

    public boolean isFaceSkinChanged() {
        return anyChanged(SKIN_IDS);
    }

    public boolean isFaceShapeChanged() {
        return anyChanged(SHAPE_IDS);
    }

    private boolean anyChanged(int[] ids) {
        // Stops at the first changed id.
        for (int id : ids) {
            if (isValueChanged(id)) {
                return true;
            }
        }
        return false;
    }

    public void resetFaceSkin() {
        reset(SKIN_IDS);
    }

    public void resetFaceShape() {
        reset(SHAPE_IDS);
    }

    private void reset(int[] ids) {
        for (int id : ids) {
            values.put(id, defaults.get(id));
        }
    }

    public float getFilterLevel(String filterName) {
        Float level = filterLevels.get(filterName);
        // A filter never set reads 0.4, but nothing is stored for it until setFilterLevel; HashMap
        // also accepts a null name as a key.
        return level == null ? DEFAULT_FILTER_LEVEL : level;
    }

    public void setFilterLevel(String filterName, float level) {
        filterLevels.put(filterName, level);
    }
}
