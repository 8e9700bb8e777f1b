/*
 * Declares the Room database, its single DAO accessor and the migrations for schema versions 1
 * through 6.
 */
package com.fenvaro.photos.gallery.data.db

import androidx.room.RoomDatabase
import database.MediaDao
import database.MediaMigration

abstract class AppMediaDatabase : RoomDatabase() {
    abstract fun mediaDao(): MediaDao

    companion object {

        @JvmField
        var instance: AppMediaDatabase? = null

        /**
         * Each step moves the schema one version, x to y; the third argument goes to
         * MediaMigration as given.
         */
        @JvmField
        val MIGRATION_1_2 = MediaMigration(1, 2, 0)

        @JvmField
        val MIGRATION_2_3 = MediaMigration(2, 3, 1)

        @JvmField
        val MIGRATION_3_4 = MediaMigration(3, 4, 2)

        @JvmField
        val MIGRATION_4_5 = MediaMigration(4, 5, 3)

        @JvmField
        val MIGRATION_5_6 = MediaMigration(5, 6, 4)
    }
}
