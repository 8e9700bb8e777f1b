/*
 * Builds one Room AppDatabase over the file "effects.db" the first time it is asked for, and after
 * that gives every caller the same instance, using double-checked locking on the class.
 */
package database;

import android.content.Context;

import androidx.room.Room;

import beauty.camera.sticker.remote.entity.AppDatabase;

/**
 * The app's one effect database (AppDatabase, file "effects.db").
 */
public final class EffectDatabase {
    private static volatile AppDatabase instance;

    private EffectDatabase() {
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (EffectDatabase.class) {
                if (instance == null) {
                    // The application context keeps the cached database from holding on to
                    // whichever Activity first asked for it.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "effects.db")
                            .build();
                }
            }
        }
        return instance;
    }
}
