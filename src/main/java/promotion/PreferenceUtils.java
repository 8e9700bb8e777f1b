/*
 * Picks the typed SharedPreferences getter or putter by the runtime class of the default or value,
 * testing Integer, Boolean, Long and Float in turn with String as the fallback, on the default
 * preferences file.
 */
package promotion;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** Reads and writes one value of the default preferences, typed by the default or value given. */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultValue instanceof Integer) {
            // For example get(ctx, "k", 5) boxes 5 as an Integer and returns getInt; a stored
            // value of another type makes the getter throw ClassCastException.
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // A null or String default reads a string; any other class, such as Double, fails the
        // String cast.
        return prefs.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value reaches putString, which SharedPreferences treats as removing the key.
            editor.putString(key, (String) value);
        }
        // apply updates memory at once and writes to disk in the background, reporting no result.
        editor.apply();
    }
}
