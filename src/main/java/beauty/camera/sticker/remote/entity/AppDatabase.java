/*
 * Declares the Room database whose single data access object comes from getEffectDao.
 */
package beauty.camera.sticker.remote.entity;

import androidx.room.RoomDatabase;

import database.EffectDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract EffectDao getEffectDao();

}
