package com.fenvaro.lib.cameracompat.util;

/** Orientation sums of the platform camera API (android.hardware.Camera's documented formulas). */
public final class CameraUtils {
    private CameraUtils() {
    }

    /** Rotation of the JPEG for a device orientation, sensor orientation and facing (1 = front). */
    public static int getJpegOrientation(int deviceOrientation, int sensorOrientation, int facing) {
        int orientation = (deviceOrientation + 45) / 90 * 90;
        if (facing == 1) {
            return (sensorOrientation - orientation + 360) % 360;
        }
        return (sensorOrientation + orientation) % 360;
    }

    /** Rotation of the preview for a display rotation in degrees, sensor orientation and facing. */
    public static int getDisplayOrientation(int displayRotation, int sensorOrientation, int facing) {
        if (facing == 1) {
            return (360 - (sensorOrientation + displayRotation) % 360) % 360;
        }
        return (sensorOrientation - displayRotation + 360) % 360;
    }
}
