package com.faceunity.fu_ui.database.jsonBean

import serialization.JsonName

/**
 * Maps one character_uuid to its text in each language; every field is non-null, so each language
 * column must be present in the JSON.
 */
data class JsonStringBean(
    @JsonName("character_uuid") val character_uuid:String,
    @JsonName("zh_CN") val zh_CN: String,
    @JsonName("zh_TW") val zh_TW: String,
    @JsonName("zh_HK") val zh_HK: String,
    @JsonName("ar") val ar: String,
    @JsonName("bn") val bn: String,
    @JsonName("de") val de: String,
    @JsonName("es") val es: String,
    @JsonName("fr") val fr: String,
    @JsonName("hi") val hi: String,
    @JsonName("in") val _in: String,
    @JsonName("it") val it: String,
    @JsonName("ja") val ja: String,
    @JsonName("ko") val ko: String,
    @JsonName("ms") val ms: String,
    @JsonName("pt") val pt: String,
    @JsonName("ru") val ru: String,
    @JsonName("th") val th: String,
    @JsonName("tr") val tr: String,
    @JsonName("en") val en: String,
    @JsonName("fil") val fil: String,
    @JsonName("ur") val ur: String,
    @JsonName("vi") val vi: String,
)
