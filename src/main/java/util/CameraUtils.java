package util;

import com.fenvaro.lib.cameracompat.CameraCapabilities;

/** Camera helpers. */
public final class CameraUtils {
    private CameraUtils() {
    }

    /** A camera has a flash when it reports any flash mode besides OFF. */
    public static boolean isFlashSupported(CameraCapabilities capabilities) {
        for (CameraCapabilities.FlashMode mode : capabilities.getSupportedFlashModes()) {
            if (mode != CameraCapabilities.FlashMode.OFF) {
                return true;
            }
        }
        return false;
    }
}
