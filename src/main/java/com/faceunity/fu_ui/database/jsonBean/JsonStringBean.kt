/*
 * Moshi-mapped row of the sticker string table: one uuid key plus a translation per language.
 * JsonGroup.changeLanguageCode matches these rows by uuid and reads the column for the chosen
 * language.
 */
package com.faceunity.fu_ui.database.jsonBean

import com.squareup.moshi.Json

data class JsonStringBean(
    @Json(name = "character_uuid") val character_uuid:String,
    @Json(name = "zh_CN") val zh_CN: String,
    @Json(name = "zh_TW") val zh_TW: String,
    @Json(name = "zh_HK") val zh_HK: String,
    @Json(name = "ar") val ar: String,
    @Json(name = "bn") val bn: String,
    @Json(name = "de") val de: String,
    @Json(name = "es") val es: String,
    @Json(name = "fr") val fr: String,
    @Json(name = "hi") val hi: String,
    @Json(name = "in") val _in: String,
    @Json(name = "it") val it: String,
    @Json(name = "ja") val ja: String,
    @Json(name = "ko") val ko: String,
    @Json(name = "ms") val ms: String,
    @Json(name = "pt") val pt: String,
    @Json(name = "ru") val ru: String,
    @Json(name = "th") val th: String,
    @Json(name = "tr") val tr: String,
    @Json(name = "en") val en: String,
    @Json(name = "fil") val fil: String,
    @Json(name = "ur") val ur: String,
    @Json(name = "vi") val vi: String,
)
