/*
 * Holds the storage keys for camera settings, a PreferenceDataStore and a Context, and builds
 * preference groups from XML. getPreferenceGroup inflates a resource into a PreferenceGroup backed
 * by this store. When a KeyUtil is given, it then calls the subclass's initPreference to finish
 * setting the group up for a scope. getCameraId reads the stored camera id straight from the same
 * store.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;

import androidx.preference.PreferenceDataStore;

import com.fenvaro.lib.cameracompat.KeyUtil;

public abstract class CameraSettings {
    public static final int NOT_FOUND = -1;

    public static final String KEY_VERSION = "pref_version_key";

    /**
     * These strings are the names values are stored under, so changing one makes values saved
     * under the old name unreadable.
     */
    public static final String KEY_LOCATION = "pref_camera_location_key";

    public static final String KEY_PICTURE_SIZE = "pref_camera_picture_ratio_key";

    public static final String KEY_PICTURE_FORMAT = "pref_camera_pictureformat_key";

    public static final String KEY_WHITE_BALANCE = "pref_camera_white_balance_key";

    public static final String KEY_SCENE_MODE = "pref_camera_scene_mode_key";

    public static final String KEY_JPEG_QUALITY = "pref_camera_jpeg_quality_key";

    public static final String KEY_FLASH_MODE = "pref_camera_flash_mode_key";

    public static final String KEY_VIDEO_FLASH_MODE = "pref_camera_video_flash_mode_key";

    public static final String KEY_VIDEO_QUALITY = "pref_video_quality_key";

    public static final String KEY_VIDEO_TIME_LAPSE_FRAME_INTERVAL = "pref_video_time_lapse_frame_interval_key";

    public static final String KEY_CAMERA_ID = "pref_camera_id_key";

    public static final String KEY_CAMERA_SAVE_PATH = "pref_camera_save_path_key";

    public static final String KEY_TIMER = "pref_camera_timer_key";

    public static final String KEY_CAMERA_FIRST_USE_HINT_SHOWN = "pref_camera_first_use_hint_shown_key";

    public static final String KEY_VIDEO_FIRST_USE_HINT_SHOWN = "pref_video_first_use_hint_shown_key";

    public static final String KEY_VIDEO_SIZE = "pref_camera_video_ratio_key";

    public static final String KEY_FOCUS_MODE = "pref_camera_focus_mode_key";

    public static final String KEY_FOCUS_DISTANCE = "pref_camera_focus_distance_key";

    public static final String KEY_FOCUS_TIME = "pref_camera_focustime_key";

    public static final String KEY_VIDEO_FOCUS_MODE = "pref_camera_video_focus_mode_key";

    public static final String KEY_VIDEO_FOCUS_TIME = "pref_camera_video_focus_time_key";

    public static final String KEY_ANTIBANDING = "pref_camera_antibanding_key";

    public static final String KEY_SHARPNESS = "pref_camera_sharpness_key";

    public static final String KEY_CONTRAST = "pref_camera_contrast_key";

    public static final String KEY_SATURATION = "pref_camera_saturation_key";

    public static final String KEY_HARD_KEY_SHUTTER = "pref_hard_key_shutter";

    public static final String KEY_SHUTTER_SOUND = "pref_camera_shuttersound_key";

    public static final String KEY_AUTOEXPOSURE = "pref_camera_autoexposure_key";

    public static final String KEY_EXPOSURE = "pref_camera_exposure_key";

    public static final String KEY_ISO = "pref_camera_iso_key";

    public static final String KEY_EXPOSURE_TIME = "pref_camera_exposure_time_key";

    public static final String KEY_FILTER_MODE = "pref_camera_filter_mode_key";

    public static final String KEY_TIME_LAPSE_VIDEO_DURATION = "time_lapse_video_duration";

    public static final String KEY_TIME_LAPSE_VIDEO_RATE = "time_lapse_video_rate";

    private final PreferenceDataStore mPreferenceStore;
    private final Context mContext;

    /**
     * Despite the parameter name, any PreferenceDataStore is accepted; getSharedPreferences
     * returns this same object.
     */
    public CameraSettings(PreferenceDataStore sharedPreferences, Context context) {
        mPreferenceStore = sharedPreferences;
        mContext = context;
    }

    public int getCameraId() {
        // Returns 0 when no camera id has been stored yet.
        return getSharedPreferences().getInt(KEY_CAMERA_ID, 0);
    }

    protected final Context getContext() {
        return mContext;
    }

    public PreferenceGroup getPreferenceGroup(int preferenceResId,
                                              int scopeType, KeyUtil keyUtil) {
        // The cast assumes the resource's root element inflates to a PreferenceGroup; any other
        // root type raises ClassCastException.
        PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(mContext)
                .inflate(preferenceResId, getSharedPreferences());
        // With a null KeyUtil the group comes back as inflated and initPreference is not called;
        // scopeType is only passed through.
        if (keyUtil != null) {
            initPreference(group, scopeType, keyUtil);
        }
        return group;
    }

    public final PreferenceDataStore getSharedPreferences() {
        return mPreferenceStore;
    }

    /**
     * Called from getPreferenceGroup after inflation, and only when a KeyUtil was supplied.
     */
    public abstract void initPreference(PreferenceGroup group, int scopeType, KeyUtil keyUtil);
}
