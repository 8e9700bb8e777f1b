/*
 * Implements AppMediaDatabase's Room plumbing: it builds the SQLite open helper around
 * MediaOpenDelegate, lists the seven tables for clearing and change tracking, and hands out one
 * lazily created MediaDao. MediaOpenDelegate reaches back into this class through onDatabaseOpened
 * and openCallbacks for state RoomDatabase keeps protected.
 */
package com.fenvaro.photos.gallery.data.db

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import database.MediaDao
import database.MediaDao_Impl
import database.MediaOpenDelegate
import java.util.Collections

class AppMediaDatabase_Impl : AppMediaDatabase() {

    @Volatile
    var mediaDaoInstance: MediaDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The two strings are the identity and legacy hashes RoomOpenHelper checks against the
        // schema stored in the opened file.
        val _openCallback = RoomOpenHelper(config, MediaOpenDelegate(this), "16b32a00c6b6d37bed576c82285cd8d5", "5a7b280988eeebfe8950ef763453c4b6")
        val context: Context = config.context
        val _config = SupportSQLiteOpenHelper.Configuration.builder(context).name(config.name).callback(_openCallback).build()
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_config)
        return _helper
    }

    override fun clearAllTables() {
        // Throws when called on the main thread; all seven tables are emptied inside one
        // transaction, so a failure midway rolls back every delete.
        super.assertNotMainThread()
        val _db = super.getOpenHelper().writableDatabase
        try {
            super.beginTransaction()
            // The same seven tables the invalidation tracker watches.
            for (table in listOf("ImageItem", "VideoItem", "FeaturedImageItem", "FeaturedVideoItem", "CacheImageItem", "CacheVideoItem", "TopAlbum")) {
                _db.execSQL("DELETE FROM `$table`")
            }
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
        }
    }

    /** What Room's open delegate does on open; MediaOpenDelegate calls it, as RoomDatabase keeps these protected. */
    fun onDatabaseOpened(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
    }

    /** The callbacks given to the database's builder, for MediaOpenDelegate. */
    fun openCallbacks(): List<Callback> = mCallbacks ?: emptyList()

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        // Observers of any of these tables are notified when their rows change; no views or shadow
        // tables are involved.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "ImageItem",
                "VideoItem", "FeaturedImageItem", "FeaturedVideoItem", "CacheImageItem", "CacheVideoItem",
                "TopAlbum")
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet<Class<out AutoMigrationSpec>>()
    }

    /**
     * No auto-migrations, so schema upgrades rely on manually added migrations only.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList<Migration>()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap[MediaDao::class.java] = Collections.emptyList()
        return _typeConvertersMap
    }

    override fun mediaDao(): MediaDao {
        // Double-checked locking: the @Volatile field lets the fast path skip the lock, and the
        // second null check under the lock keeps two threads from creating two DAOs.
        if (mediaDaoInstance != null) {
            return mediaDaoInstance!!
        } else {
            synchronized(this) {
                if (mediaDaoInstance == null) {
                    mediaDaoInstance = MediaDao_Impl(this)
                }
                return mediaDaoInstance!!
            }
        }
    }
}
