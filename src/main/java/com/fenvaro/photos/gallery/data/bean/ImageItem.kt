/*
 * An image media item adds an orientation value to MediaItem and maps itself to MediaStore. It
 * deletes its row and file, builds ContentValues, Glide cache signatures and URIs, and parcels the
 * extra field. URI choice prefers an original path, then a copy path, then the MediaStore content
 * URI built from the media id; under scoped storage, copies use the content URI. The companion
 * builds the query column list once at class load, and its column index fields are shared by all
 * instances.
 */
package com.fenvaro.photos.gallery.data.bean

import logging.LogUtil
import model.ImageItemCreator
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.bumptech.glide.signature.MediaStoreSignature
import storage.StoragePaths
import java.io.File
import kotlin.math.abs

/**
 * 图片item
 */
open class ImageItem : MediaItem {

    var orientation2 = 0

    constructor(id: Int) : super(id)

    constructor(parcel: Parcel) : super(parcel)

    constructor(other: ImageItem) : super(other) {
        orientation2 = other.orientation2
    }

    /**
     * The MediaStore row is removed first; an exception there is logged and does not stop the file
     * step. The result reflects only the file: true if it is absent or deleted, false for a null
     * path or a failed delete, even when the row was removed.
     */
    override fun delete(contentResolver: ContentResolver): Boolean {
        var rowsDeleted = 0
        try {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            rowsDeleted = contentResolver.delete(ContentUris.withAppendedId(uri, mediaId.toLong()), null, null)
        } catch (e: Exception) {
            rowsDeleted = -1
        }
        if (rowsDeleted == -1) {
            LogUtil.log("RemoteException 2 delete : ", path, "msg")
        }
        if (path == null) {
            return false
        }
        val file = File(path!!)
        if (file.exists()) {
            if (!file.delete()) {
                LogUtil.log("File.delete failed : ", path, "msg")
                return false
            }
        }
        return true
    }

    /**
     * clone and copy both go through the ImageItem copy constructor, so a subclass instance comes
     * back as a plain ImageItem.
     */
    final override fun clone(): Any {
        return ImageItem(this)
    }

    final override fun describeContents(): Int {
        return 0
    }

    /**
     * orientation2 is compared only when the base comparison already matches.
     */
    final override fun equals(other: Any?): Boolean {
        val equals = super.equals(other)
        return if (equals && other is ImageItem) other.orientation2 == orientation2 else equals
    }

    final override fun copy(): MediaItem {
        return ImageItem(this)
    }

    final override fun toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put("_id", mediaId)
        cv.put("title", mimeType)
        cv.put("_display_name", displayName)
        cv.put("mime_type", location)
        // Any nonzero bucket id is written, negative ones included. For bucket id 0, the _id entry
        // is dropped as well.
        if (abs(bucketId) > 0) {
            cv.put("bucket_id", bucketId)
        } else {
            cv.remove("_id")
        }
        cv.put("bucket_display_name", bucketName)
        cv.put("datetaken", takenTime)
        cv.put("date_added", addedTime)
        cv.put("date_modified", modifiedTime)
        cv.put("width", width)
        cv.put("height", height)
        // Latitude and longitude are written only below Android Q (API 29).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            cv.put("latitude", latitude)
            cv.put("longitude", longitude)
        }
        cv.put("orientation", orientation2)
        cv.put("_size", orientation)
        return cv
    }

    /**
     * A change in location, modifiedTime or orientation2 gives a different signature, so Glide
     * does not reuse the cached thumbnail.
     */
    final override fun getSignature(): MediaStoreSignature {
        return MediaStoreSignature(location, modifiedTime, orientation2)
    }

    final override fun getThumbnailUri(): Uri {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
    }

    final override fun getInsertUri(): Uri {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    /**
     * Order of choice: an original path gives a file URI, or null if that path is null. Otherwise
     * a copy path gives the MediaStore content URI under scoped storage, or else a file URI of
     * copyPath. With neither path, the content URI is built from mediaId.
     */
    override fun getBaseUri(): Uri? {
        return if (hasOriginalPath) {
            if (originalPath == null) {
                null
            } else Uri.fromFile(File(originalPath!!))
        } else if (hasCopyPath) {
            if (StoragePaths.isScopedStorage()) {
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
            } else {
                var uri: String? = null
                uri = if (hasCopyPath) {
                    copyPath
                } else {
                    originalPath
                }
                if (uri == null) {
                    null
                } else Uri.fromFile(File(uri))
            }
        } else {
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
        }
    }

    /**
     * Same order as getBaseUri, but file paths are wrapped by the app's FileProvider so that other
     * apps can be granted access. getUriForFile throws if the file lies outside the provider's
     * configured paths.
     */
    override fun getDisplayUri(context: Context): Uri? {
        return if (hasOriginalPath) {
            val file = File(originalPath!!)
            FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )
        } else if (hasCopyPath) {
            if (StoragePaths.isScopedStorage()) {
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
            } else {
                var uri: String? = null
                if (hasCopyPath) {
                    uri = copyPath
                }
                if (uri == null) {
                    return null
                }
                val file = File(uri)
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    file
                )
            }
        } else {
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
        }
    }

    final override fun writeToParcel(parcel: Parcel, flags: Int) {
        // orientation2 follows the base fields and must be read back last.
        super.writeToParcel(parcel, flags)
        parcel.writeInt(orientation2)
    }

    companion object {
        @JvmField
        val CREATOR = ImageItemCreator()

        @JvmField
        val PROJECTION: Array<String>

        /**
         * Built once when the class loads: the 14 base columns, plus date_expires under scoped
         * storage (15 columns) or latitude and longitude otherwise (16 columns).
         */
        init {
            val columns = arrayListOf(
                "_id", "title", "_display_name", "mime_type", "bucket_id",
                "bucket_display_name", "datetaken", "date_added", "date_modified", "width", "height", "orientation",
                "_size", "_data"
            )
            PROJECTION = if (StoragePaths.isScopedStorage()) {
                columns.add("date_expires")
                columns.toTypedArray()
            } else {
                if (!StoragePaths.isScopedStorage()) {
                    columns.add("latitude")
                    columns.add("longitude")
                }
                columns.toTypedArray()
            }
        }

        /**
         * Each index starts at -1, which is not a valid cursor column position. The fields are
         * mutable and shared by every ImageItem.
         */
        @JvmField
        var COLUMN_INDEX_ID = -1
        @JvmField
        var COLUMN_INDEX_TITLE = -1
        @JvmField
        var COLUMN_INDEX_DISPLAY_NAME = -1
        @JvmField
        var COLUMN_INDEX_MIME_TYPE = -1
        @JvmField
        var COLUMN_INDEX_BUCKET_ID = -1
        @JvmField
        var COLUMN_INDEX_BUCKET_DISPLAY_NAME = -1
        @JvmField
        var COLUMN_INDEX_DATE_TAKEN = -1
        @JvmField
        var COLUMN_INDEX_DATE_ADDED = -1
        @JvmField
        var COLUMN_INDEX_DATE_MODIFIED = -1
        @JvmField
        var COLUMN_INDEX_WIDTH = -1
        @JvmField
        var COLUMN_INDEX_HEIGHT = -1
        @JvmField
        var COLUMN_INDEX_ORIENTATION = -1
        @JvmField
        var COLUMN_INDEX_SIZE = -1
        @JvmField
        var COLUMN_INDEX_DATA = -1
        @JvmField
        var COLUMN_INDEX_DATE_EXPIRES = -1
        @JvmField
        var COLUMN_INDEX_LATITUDE = -1
        @JvmField
        var COLUMN_INDEX_LONGITUDE = -1
    }

}
