/*
 * Holds one parsed sticker configuration: header records, sticker categories and stickers.
 * changeLanguageCode localises it in place by treating each category title and each sticker
 * description as a key, looking it up by character_uuid in the supplied string list and
 * overwriting it with the text for the requested language. Keys without a match become empty
 * strings. The same instance is returned, so callers see the changed StickerCategory and
 * StickerBean objects through any other reference they hold.
 */
package com.faceunity.fu_ui.database.jsonBean

import com.squareup.moshi.Json

import com.faceunity.fu_ui.database.dbBean.StickerBean
import com.faceunity.fu_ui.database.dbBean.StickerCategory

data class JsonGroup(
    @Json(name = "header") val header: List<JsonHead>,
    @Json(name = "sticker_categories") val stickerCategories: List<StickerCategory>,
    @Json(name = "stickers") val stickers: List<StickerBean>
) {
    /**
     * Call this once on a freshly parsed group. After the call, the titles and descriptions hold
     * translated text rather than uuids. A second call would then find no match and blank them.
     */
    fun changeLanguageCode(stickerStringList: List<JsonStringBean>, languageCode: String): JsonGroup {
        stickerCategories.forEach { stickerCategory ->
            stickerStringList.find { it.character_uuid == stickerCategory.title }?.let { jsonStringBean ->
                println("dbTest  languageCode=$languageCode  jsonStringBean = $jsonStringBean")
                // Codes must match exactly and are hyphenated ("zh-CN"), while the properties use
                // underscores. zh_HK is never chosen. Any other code falls back to en, for example
                // "pt-BR" or "en-US".
                stickerCategory.title = when (languageCode) {
                    "vi" -> jsonStringBean.vi
                    "th" -> jsonStringBean.th
                    "ms" -> jsonStringBean.ms
                    "hi" -> jsonStringBean.hi
                    "ko" -> jsonStringBean.ko
                    "bn" -> jsonStringBean.bn
                    "pt" -> jsonStringBean.pt
                    "zh-CN" -> jsonStringBean.zh_CN
                    "zh-TW" -> jsonStringBean.zh_TW
                    "es" -> jsonStringBean.es
                    "ja" -> jsonStringBean.ja
                    "fil" -> jsonStringBean.fil
                    "in" -> jsonStringBean._in
                    "fr" -> jsonStringBean.fr
                    "it" -> jsonStringBean.it
                    "ur" -> jsonStringBean.ur
                    "de" -> jsonStringBean.de
                    "ar" -> jsonStringBean.ar
                    "ru" -> jsonStringBean.ru
                    "tr" -> jsonStringBean.tr
                    else -> jsonStringBean.en
                }
                println("dbTest  stickerCategory.title = ${stickerCategory.title}")
            } ?: kotlin.run {
                // An unmatched title is cleared rather than left as its raw uuid.
                stickerCategory.title = ""
            }
        }

        // Same lookup for stickers, keyed on the description field instead of the title.
        stickers.forEach { stickerBean ->
            stickerStringList.find { it.character_uuid == stickerBean.description }?.let { jsonStringBean ->
                stickerBean.description = when (languageCode) {
                    "vi" -> jsonStringBean.vi
                    "th" -> jsonStringBean.th
                    "ms" -> jsonStringBean.ms
                    "hi" -> jsonStringBean.hi
                    "ko" -> jsonStringBean.ko
                    "bn" -> jsonStringBean.bn
                    "pt" -> jsonStringBean.pt
                    "zh-CN" -> jsonStringBean.zh_CN
                    "zh-TW" -> jsonStringBean.zh_TW
                    "es" -> jsonStringBean.es
                    "ja" -> jsonStringBean.ja
                    "fil" -> jsonStringBean.fil
                    "in" -> jsonStringBean._in
                    "fr" -> jsonStringBean.fr
                    "it" -> jsonStringBean.it
                    "ur" -> jsonStringBean.ur
                    "de" -> jsonStringBean.de
                    "ar" -> jsonStringBean.ar
                    "ru" -> jsonStringBean.ru
                    "tr" -> jsonStringBean.tr
                    else -> jsonStringBean.en
                }
                println("dbTest  stickerBean.description = ${stickerBean.description}")
            } ?: kotlin.run {
                stickerBean.description = ""
            }
        }

        // Returns the receiver, not a copy, so calls can be chained.
        return this
    }
}
