/*
 * A lazily built singleton over the default SharedPreferences. The typed getters and setters go
 * straight to the store, and every write uses apply, so the value is visible in memory at once and
 * reaches disk asynchronously. A string list is kept as one JSON array and a flag map as one JSON
 * object, each under a single string key. Reading either back tolerates absent or malformed text.
 * The countdown and flash mode have fixed keys.
 */
package preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, in the default SharedPreferences that the settings screen also writes.
 */
public class AppPreferences {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an activity. Only
                    // the first caller's context is used, and contexts passed later are ignored.
                    instance = new AppPreferences(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** The settings themselves, for callers that read them directly (the gallery's theme). */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply does not report failure. A getBoolean right after this call already sees the new
        // value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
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

    /**
     * A list of strings stored as one JSON array; null when absent or unreadable.
     */
    public List<String> getStringList(String key) {
        // If something other than a string is stored under this key, SharedPreferences.getString
        // throws ClassCastException instead of returning null.
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // A JSON null stays a null entry rather than the text "null". For example,
                // ["a",null] gives [a, null].
                list.add(array.isNull(i) ? null : array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            // Malformed text returns the same null as an absent key, so callers cannot tell the
            // two apart.
            return null;
        }
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * A map of flags stored as one JSON object; an absent or unreadable value gives an empty map.
     */
    public ConcurrentHashMap<String, Boolean> getBooleanMap(String key) {
        ConcurrentHashMap<String, Boolean> map = new ConcurrentHashMap<>();
        String json = preferences.getString(key, null);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> names = object.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    map.put(name, object.getBoolean(name));
                }
            } catch (JSONException e) {
                // Clearing means a value that is not a boolean, found after valid ones, gives an
                // empty map rather than half of one. org.json also accepts the strings "true" and
                // "false" here.
                map.clear();
            }
        }
        return map;
    }

    public void putBooleanMap(String key, Map<String, Boolean> map) {
        // Stored as one JSON object string, which is the form getBooleanMap parses back.
        preferences.edit().putString(key, new JSONObject(map).toString()).apply();
    }
}
