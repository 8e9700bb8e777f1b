/*
 * Supplies the editor's Room database pieces: one lazily built BackgroundDao, an SQLite open
 * helper made by the configured factory around a RoomOpenHelper that pairs this database with
 * EditorDatabaseOpenDelegate and two fixed strings, and an invalidation tracker over the
 * BackgroundGroup and Background tables. dao() and backgroundDao() return the same instance, and
 * the remaining overrides report no auto-migrations and no type converters.
 */
package com.fenvaro.lib.photos.editor.data

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import dao.BackgroundDao
import delegate.EditorDatabaseOpenDelegate
import helper.RoomOpenHelper
import migration.Migration
import sqlite.SupportSQLiteOpenHelper
import sqlite.SupportSQLiteOpenHelperConfiguration
import java.util.Arrays
import java.util.Collections
import java.util.LinkedHashMap

class EditorDatabase_Impl : EditorDatabase() {

    /**
     * Volatile so that a DAO stored inside the lock is seen by the unlocked fast-path read in
     * backgroundDao.
     */
    @Volatile
    @JvmField
    var _backgroundDao: BackgroundDao? = null

    override fun dao(): BackgroundDao = backgroundDao()

    fun backgroundDao(): BackgroundDao {
        _backgroundDao?.let { return it }
        // Re-checking under the lock stops two threads that both read null from each building
        // their own DAO.
        synchronized(this) {
            if (_backgroundDao == null) {
                _backgroundDao = BackgroundDao(this)
            }
            return _backgroundDao!!
        }
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelperConfiguration(
                config.context, config.name, RoomOpenHelper(
                    config, EditorDatabaseOpenDelegate(this),
                    "2a0107ba2550d34813d807f03453c455",
                    "ae3b3609f5c0792c156328f6576a678f"
                ),
                false, false
            )
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        return InvalidationTracker(this, HashMap(0), HashMap(0), "BackgroundGroup", "Background")
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Any> {
        return HashSet()
    }

    override fun getRequiredTypeConverters(): MutableMap<Class<*>, MutableList<Class<*>>> {
        val map = HashMap<Class<*>, MutableList<Class<*>>>()
        map[BackgroundDao::class.java] = Collections.emptyList()
        return map
    }

    override fun getAutoMigrations(map: LinkedHashMap<*, *>): List<Migration> {
        return Arrays.asList<Migration>()
    }
}
