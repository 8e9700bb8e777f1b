package com.fenvaro.lib.cameracompat;

import beauty.camera.sticker.photoeditor.R;

/** ListPreference's styleable attributes (res/values/camera_attrs.xml). */
public final class PreferenceAttrs {
    public static final int[] attrs = R.styleable.CameraListPreference;
    public static final int defaultValueAttr = R.styleable.CameraListPreference_android_defaultValue;
    public static final int entriesAttr = R.styleable.CameraListPreference_android_entries;
    public static final int entryValuesAttr = R.styleable.CameraListPreference_android_entryValues;
    public static final int entryIconsAttr = R.styleable.CameraListPreference_entryIcons;
    public static final int summariesAttr = R.styleable.CameraListPreference_summaries;

    private PreferenceAttrs() {
    }
}
