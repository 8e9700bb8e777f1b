/*
 * Sticker record parsed from the config JSON, carrying two local fields, userCount and
 * downloadState, that the constructor does not set. It builds the remote icon URL and the local
 * bundle path from category, bundle type and file name, matching the layout the download worker
 * writes. Equality compares every field, including the local ones, while customEquals matches on
 * id alone.
 */
package com.faceunity.fu_ui.database.dbBean

import android.content.Context
import com.faceunity.fu_ui.database.FuDatabaseConfig
import com.squareup.moshi.Json
import util.PathUtils

/**
 * Deserialized field by field through Json names; userCount and downloadState are local state
 * kept outside the JSON.
 */
public class StickerBean(
    @Json(name = "sticker_id") val stickerId: Int,
    @Json(name = "category_name") var categoryName: String,
    @Json(name = "bundle_type") var bundleType: String,
    @Json(name = "bundle_name") var bundleName: String,
    @Json(name = "icon_path") var iconPath: String,
    @Json(name = "description") var description: String,
    @Json(name = "is_pro") var isPro: Boolean,
    @Json(name = "inner_order") var innerOrder: Int,
) {
    /**
     * Body properties sit outside the constructor, so copy() and the JSON mapping leave them at 0.
     */
    var userCount: Int = 0

    var downloadState: Int = 0

    public companion object {
        /**
         * Placeholder with id -1 and empty strings, marking "no sticker" without using null.
         */
        public fun noneBean(): StickerBean {
            return StickerBean(-1, "", "", "", "", "", false, -1)
        }
    }

    // Copies the constructor fields only; userCount and downloadState start at 0
    public fun copy(): StickerBean {
        return StickerBean(stickerId, categoryName, bundleType, bundleName, iconPath, description, isPro, innerOrder)
    }

    public fun getRemoteIconUri(): String {
        // Throws while the config's callback has not been set
        FuDatabaseConfig.instance.fuCallback
        return "${PathUtils.getServerUrl()}FaceUnityCamera/${FuDatabaseConfig.baseDir}/$categoryName/$bundleType/$iconPath"
    }

    /**
     * Same directory scheme the download worker writes to, so a finished download lands at exactly
     * this path.
     */
    public fun getLocalBundlePath(context: Context): String {
        return "${context.filesDir}/${FuDatabaseConfig.baseDir}/$categoryName/$bundleType/$bundleName"
    }

    /**
     * Identity by id only, unlike equals, which also compares mutable and local fields.
     */
    public fun customEquals(other: StickerBean): Boolean {
        return stickerId == other.stickerId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerBean) return false
        return stickerId == other.stickerId && categoryName == other.categoryName &&
            bundleType == other.bundleType && bundleName == other.bundleName &&
            iconPath == other.iconPath && description == other.description && isPro == other.isPro &&
            innerOrder == other.innerOrder && userCount == other.userCount && downloadState == other.downloadState
    }

    /**
     * Hashes the same ten fields equals compares, so equal beans hash alike; changing any var
     * changes the hash.
     */
    override fun hashCode(): Int {
        var result = stickerId
        result = 31 * result + categoryName.hashCode()
        result = 31 * result + bundleType.hashCode()
        result = 31 * result + bundleName.hashCode()
        result = 31 * result + iconPath.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + isPro.hashCode()
        result = 31 * result + innerOrder.hashCode()
        result = 31 * result + userCount.hashCode()
        result = 31 * result + downloadState.hashCode()
        return result
    }

    override fun toString(): String {
        return "stickerId:$stickerId categoryName:$categoryName bundleType:$bundleType bundleName:$bundleName iconPath:$iconPath description:$description isPro:$isPro innerOrder:$innerOrder userCount:$userCount downloadState:$downloadState"
    }
}
