/*
 * Keeps the user's collected effects in a lazily created singleton that holds a name map read from
 * AppPreferences. Any method loads the map on first use, or attach reloads it. Each add or remove
 * edits the map and then writes the whole map back under one key. Every method synchronizes on the
 * instance, so loads, checks and writes never interleave.
 */
package collect;

import android.content.Context;

import beauty.camera.sticker.remote.entity.EffectBean;

import preference.AppPreferences;

import java.util.Map;

/** The effects the user collected (favourites), by name, kept in the settings. */
public final class EffectCollector {
    private static final String KEY_COLLECTED = "key_collected_effects";
    private static EffectCollector instance;

    private Map<String, Boolean> collected;

    private EffectCollector() {
    }

    public static synchronized EffectCollector getInstance() {
        if (instance == null) {
            instance = new EffectCollector();
        }
        return instance;
    }

    /** Reads the collection for a screen that shows it. */
    public synchronized void attach(Context context) {
        // Replaces the map held in memory with the stored one each time it runs.
        collected = AppPreferences.getInstance(context).getBooleanMap(KEY_COLLECTED);
    }

    public synchronized boolean isCollected(Context context, EffectBean effect) {
        if (collected == null) {
            attach(context);
        }
        // Only the key is checked, so two effects with the same name share one mark.
        return collected.containsKey(effect.getName());
    }

    public synchronized void addCollect(Context context, EffectBean effect) {
        if (collected == null) {
            attach(context);
        }
        collected.put(effect.getName(), true);
        AppPreferences.getInstance(context).putBooleanMap(KEY_COLLECTED, collected);
    }

    public synchronized void removeCollect(Context context, EffectBean effect) {
        if (collected == null) {
            attach(context);
        }
        collected.remove(effect.getName());
        AppPreferences.getInstance(context).putBooleanMap(KEY_COLLECTED, collected);
    }
}
