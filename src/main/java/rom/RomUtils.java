package rom;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/** Tells the device maker's system apart, by its brand and its system properties. */
public final class RomUtils {
    private RomUtils() {
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.BRAND);
    }

    /** Whether any of the named system properties has a value. */
    public static boolean hasAnyProperty(String... names) {
        for (String name : names) {
            if (!TextUtils.isEmpty(getProperty(name))) {
                return true;
            }
        }
        return false;
    }

    private static String getProperty(String name) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
