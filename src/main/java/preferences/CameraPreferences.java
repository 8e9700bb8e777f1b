package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The camera's settings, in the default SharedPreferences that the settings screen's switches
 * (pref_grid, pref_touch, pref_preview) write.
 */
public class CameraPreferences {
    private static volatile CameraPreferences instance;

    private final SharedPreferences preferences;

    private CameraPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static CameraPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (CameraPreferences.class) {
                if (instance == null) {
                    instance = new CameraPreferences(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Seconds of the shutter countdown; 0 is off. */
    public int getCountdown() {
        return preferences.getInt("key_countdown", 0);
    }

    public void setCountdown(int seconds) {
        preferences.edit().putInt("key_countdown", seconds).apply();
    }

    /** The flash mode's CameraCapabilities.FlashMode ordinal; OFF by default. */
    public int getFlashMode() {
        return preferences.getInt("key_flash_mode", 0);
    }

    public void setFlashMode(int mode) {
        preferences.edit().putInt("key_flash_mode", mode).apply();
    }
}
