package database;

import androidx.room.RoomDatabase;

/**
 * The sticker database (file "sticker.db"): the material catalogues and what was downloaded of them.
 * StickerRoomDatabase_Impl is its implementation.
 */
public abstract class StickerRoomDatabase extends RoomDatabase {
    public abstract StickerDatabase getStickerDatabase();
}
