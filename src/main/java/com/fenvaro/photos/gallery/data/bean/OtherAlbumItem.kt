/*
 * An AlbumItem that keeps its own MediaItem list; setItems replaces that list's contents in place,
 * so a held reference to items stays current.
 */
package com.fenvaro.photos.gallery.data.bean

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class OtherAlbumItem(name: String?, imageCount: AtomicInteger?, videoCount: AtomicInteger?) : AlbumItem(5, name, "null", imageCount, videoCount) {
    var count = 0
    val items = ArrayList<MediaItem>()
    fun setItems(mediaItems: ArrayList<MediaItem>) {
        items.clear()
        items.addAll(mediaItems)
    }

    val textBuffer = StringBuffer()
}
