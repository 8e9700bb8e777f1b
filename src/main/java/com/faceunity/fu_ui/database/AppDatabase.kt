/*
 * Room database base class whose only exposed accessor returns the sticker DAO.
 */
package com.faceunity.fu_ui.database

import androidx.room.RoomDatabase
import dao.StickerDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun stickerDao(): StickerDao
}
