/*
 * Exposes the app's R.dimen id for the camera's minimum swipe distance to this package.
 */
package com.fenvaro.lib.cameracompat;

import beauty.camera.sticker.photoeditor.R;

/** The camera library's dimension resources. */
public final class CameraDimens {
    public static final int minSwipeDistance = R.dimen.camera_min_swipe_distance;

    private CameraDimens() {
    }
}
