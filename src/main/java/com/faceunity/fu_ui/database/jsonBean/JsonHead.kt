/*
 * Header record of the sticker config, whose version is compared with the version stored in
 * preferences.
 */
package com.faceunity.fu_ui.database.jsonBean

import com.squareup.moshi.Json

import prefs.SpUtil

class JsonHead(
    @Json(name = "version") val version: Int,
    @Json(name = "category_number") val categoryNumber: Int,
    @Json(name = "bundle_type_number") val bundleTypeNumber: Int,
    @Json(name = "sticker_sum") val stickerSum: Int
) {
    override fun toString(): String {
        return "version:${version} categoryNumber:${categoryNumber} bundleTypeNumber:${bundleTypeNumber} stickerSum:${stickerSum}"
    }

    /**
     * Returns true only on an exact match. A JSON version of -1 would also count as equal when
     * nothing has been saved.
     */
    fun versionSame(): Boolean {
        // stored config version, -1 when none has been saved yet
        return version == SpUtil.store().getInt("key_sticker_config_version", -1)
    }
}
