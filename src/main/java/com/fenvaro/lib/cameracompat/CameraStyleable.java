/*
 * Gathers the R.styleable array and index constants that the camera preferences read with
 * obtainStyledAttributes, so this package refers to them under its own names.
 */
package com.fenvaro.lib.cameracompat;

import beauty.camera.sticker.photoeditor.R;

/** The camera settings' styleable attributes (res/values/camera_attrs.xml). */
public final class CameraStyleable {
    public static final int[] CameraPreference = R.styleable.CameraPreference;
    /**
     * Constants whose R name contains android_ index framework attributes such as android:key;
     * singleIcon and the icon arrays are the app's own.
     */
    public static final int CameraPreference_key = R.styleable.CameraPreference_android_key;
    public static final int CameraPreference_title = R.styleable.CameraPreference_android_title;
    public static final int CameraPreference_singleIcon = R.styleable.CameraPreference_singleIcon;
    public static final int CameraPreference_persistent = R.styleable.CameraPreference_android_persistent;
    public static final int CameraPreference_defaultValue = R.styleable.CameraPreference_android_defaultValue;
    /**
     * The index comes from android:enabled despite the shorter name.
     */
    public static final int CameraPreference_enable = R.styleable.CameraPreference_android_enabled;

    /**
     * The index constants below apply only to attributes obtained with this array.
     */
    public static final int[] IconListPreference = R.styleable.IconListPreference;
    public static final int IconListPreference_firstIcons = R.styleable.IconListPreference_firstIcons;
    public static final int IconListPreference_secondIcons = R.styleable.IconListPreference_secondIcons;
    public static final int IconListPreference_thirdIcons = R.styleable.IconListPreference_thirdIcons;
    public static final int IconListPreference_fourthIcons = R.styleable.IconListPreference_fourthIcons;

    private CameraStyleable() {
    }
}
