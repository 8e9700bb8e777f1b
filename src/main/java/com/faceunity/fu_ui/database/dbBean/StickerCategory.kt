package com.faceunity.fu_ui.database.dbBean

import serialization.JsonKey

/**
 * The data class equals and hashCode cover all four constructor fields.
 */
public data class StickerCategory(
    @field:JsonKey("name") val name: String,
    @field:JsonKey("title") var title: String,
    @field:JsonKey("category_order") var order: Int,
    @field:JsonKey("sticker_count") var stickerCount: Int
) {
    /**
     * Identity by name only, ignoring title, order and count.
     */
    public fun customEquals(other: StickerCategory): Boolean {
        return name == other.name
    }

    override fun toString(): String {
        return "name:$name title:$title order:$order stickerCount:$stickerCount"
    }
}
