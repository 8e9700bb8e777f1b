/*
 * Builds one Room database on first use and forwards each call to its StickerDao. updateSticker
 * wraps one sticker in a one-item list, so both update paths go through the same DAO method.
 */
package com.faceunity.fu_ui.database.repository

import androidx.room.Room
import beauty.camera.sticker.FuApplication
import com.faceunity.fu_ui.database.AppDatabase
import com.faceunity.fu_ui.database.dbBean.StickerBean
import dao.StickerDao

/**
 * The sticker catalogue's one database ("fu_sticker.db"). Its calls block: run them off the main
 * thread.
 */
class StickerRepository private constructor() {
    /**
     * Built with the application context, so the database is not tied to any screen.
     */
    private val database: AppDatabase =
        Room.databaseBuilder(FuApplication.getAppContext(), AppDatabase::class.java, "fu_sticker.db").build()

    fun dao(): StickerDao = database.stickerDao()

    fun getAllStickers(): List<StickerBean> = dao().getAllStickers()

    fun getSticker(stickerId: Int): StickerBean = dao().getSticker(stickerId)

    fun updateSticker(sticker: StickerBean) = dao().updateStickers(listOf(sticker))

    fun updateStickers(stickers: List<StickerBean>) = dao().updateStickers(stickers)

    companion object {
        @Volatile
        private var holder: StickerRepository? = null

        // Double-checked locking on the volatile holder, so concurrent first calls still build
        // only one repository and one database.
        val instance: StickerRepository
            get() = holder ?: synchronized(this) { holder ?: StickerRepository().also { holder = it } }
    }
}
