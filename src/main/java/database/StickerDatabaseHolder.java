/*
 * Builds one Room database named sticker.db on first request and exposes its StickerDatabase;
 * later calls return the same holder and ignore their context argument.
 */
package database;

import android.content.Context;

import androidx.room.Room;

/**
 * The app's one sticker database.
 */
public final class StickerDatabaseHolder {
    /**
     * Volatile so a thread reading a non-null instance outside the lock sees it fully constructed.
     */
    private static volatile StickerDatabaseHolder instance;

    private final StickerDatabase database;

    private StickerDatabaseHolder(Context context) {
        // Uses the application context so the singleton never holds on to the caller's activity.
        database = Room.databaseBuilder(context.getApplicationContext(), StickerRoomDatabase.class, "sticker.db")
                .build().getStickerDatabase();
    }

    public static StickerDatabaseHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (StickerDatabaseHolder.class) {
                if (instance == null) {
                    instance = new StickerDatabaseHolder(context);
                }
            }
        }
        return instance;
    }

    public StickerDatabase getDatabase() {
        return database;
    }
}
