package util;

import android.app.ActivityManager;
import android.content.Context;

/** Rates the device by its memory class: 0 (weak) to 3 (strong). */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static int getDeviceLevel(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        return memoryClass >= 512 ? 3 : memoryClass >= 256 ? 2 : memoryClass >= 128 ? 1 : 0;
    }
}
