/*
 * Sticker category parsed from JSON, with data-class equality over all four fields and
 * customEquals matching on name alone.
 */
package com.faceunity.fu_ui.database.dbBean

import com.squareup.moshi.Json

public data class StickerCategory(
    @Json(name = "name") val name: String,
    @Json(name = "title") var title: String,
    @Json(name = "category_order") var order: Int,
    @Json(name = "sticker_count") var stickerCount: Int
) {
    /**
     * Two categories with the same name match here even if title, order or count differ.
     */
    public fun customEquals(other: StickerCategory): Boolean {
        return name == other.name
    }

    override fun toString(): String {
        return "name:$name title:$title order:$order stickerCount:$stickerCount"
    }
}
