package com.faceunity.fu_ui.database.jsonBean

import serialization.JsonName

import storage.MmkvStore

class JsonHead(
    @JsonName("version") val version: Int,
    @JsonName("category_number") val categoryNumber: Int,
    @JsonName("bundle_type_number") val bundleTypeNumber: Int,
    @JsonName("sticker_sum") val stickerSum: Int
) {
    override fun toString(): String {
        return "version:${version} categoryNumber:${categoryNumber} bundleTypeNumber:${bundleTypeNumber} stickerSum:${stickerSum}"
    }

    /**
     * A never-saved store returns -1, so any header version of -1 also counts as the same.
     */
    fun versionSame(): Boolean {
        // stored config version, -1 when none has been saved yet
        return version == MmkvStore.getMmkv().e(-1, "key_sticker_config_version")
    }
}
