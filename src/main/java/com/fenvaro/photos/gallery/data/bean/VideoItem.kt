/*
 * Holds one video's MediaStore row and turns it into what the platform and Glide need:
 * ContentValues for insert, content or file Uris for loading and display, a cache signature, and a
 * Parcel form. Each method reads the fields inherited from MediaItem plus duration and resolution.
 * The companion's projection sets which columns a video cursor carries, and the shared index
 * fields are positions into that projection, -1 until resolved.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.provider.MediaStore
import androidx.core.content.FileProvider
import creator.VideoItemCreator
import logging.LogUtil
import com.bumptech.glide.signature.MediaStoreSignature
import storage.StoragePaths
import java.io.File
import kotlin.math.abs

open class VideoItem : MediaItem {
    /**
     * 视频分辨率。
     */
    var resolution: String? = null

    /**
     * Length in the unit of MediaStore's DURATION column (milliseconds); it is written to
     * ContentValues and the Parcel, and compared in equals.
     */
    var duration = 0L

    var signatureKey: MediaStoreSignature? = null

    constructor(id: Int) : super(id) {}


    /**
     * Copies only duration and resolution here, and not signatureKey; everything else comes from
     * MediaItem's copy constructor.
     */
    constructor(video: VideoItem) : super(video) {
        duration = video.duration
        resolution = video.resolution
    }

    constructor(parcel: Parcel) : super(parcel) {}

    final override fun clone(): Any {
        return VideoItem(this)
    }

    final override fun describeContents(): Int {
        return 0
    }

    /**
     * Two videos with different durations are never equal; with the same duration, or when o is
     * not a VideoItem, MediaItem decides. Example: durations 5000 and 5001 give false before any
     * superclass field is checked.
     */
    final override fun equals(o: Any?): Boolean {
        return if (o is VideoItem && o.duration != duration) false else super.equals(o)
    }

    final override fun copy(): MediaItem {
        return VideoItem(this)
    }

    final override fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Video.Media._ID, mediaId)
        values.put(MediaStore.Video.Media.TITLE, mimeType)
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
        values.put(MediaStore.Video.Media.MIME_TYPE, location)
        // A zero bucketId writes no BUCKET_ID and also drops the _ID put above, so such a row goes
        // out without an id; any nonzero value, negative included, is kept.
        if (abs(bucketId) > 0) {
            values.put(MediaStore.Video.Media.BUCKET_ID, bucketId)
        } else {
            values.remove(MediaStore.Video.Media._ID)
        }
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucketName)
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken)
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded)
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, dateModified)
        values.put(MediaStore.Video.VideoColumns.WIDTH, width)
        values.put(MediaStore.Video.VideoColumns.HEIGHT, height)
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, resolution)
        // Location columns are written only below Android Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.VideoColumns.LATITUDE, latitude)
            values.put(MediaStore.Video.VideoColumns.LONGITUDE, longitude)
        }
        values.put(MediaStore.Video.VideoColumns.DURATION, duration)
        values.put(MediaStore.Video.VideoColumns.SIZE, orientation)
        return values
    }

    /**
     * Builds a fresh signature on every call from dateModified, so a changed modification time
     * gives Glide a new cache key; the stored field is replaced each time.
     */
    final override fun getSignature(): MediaStoreSignature? {
        if (signatureKey != null) {
            signatureKey = null
        }
        signatureKey = MediaStoreSignature(
            location, dateModified, 0
        )
        return signatureKey
    }

    final override fun getThumbnailUri(): Uri {
        return Uri.withAppendedPath(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toString()
        )
    }

    final override fun getInsertUri(): Uri {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    override fun getBaseUri(): Uri? {
        return if (hasOriginalPath) {
            val original = originalPath ?: return null
            Uri.fromFile(File(original))
        } else if (hasCopyPath) {
            if (StoragePaths.isScopedStorage()) {
                Uri.withAppendedPath(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toString()
                )
            } else {
                val copy = copyPath ?: return null
                Uri.fromFile(File(copy))
            }
        } else {
            Uri.withAppendedPath(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toString()
            )
        }
    }

    /**
     * Same priority as getBaseUri, but file paths go through the FileProvider whose authority is
     * the package name plus .fileprovider; getUriForFile throws IllegalArgumentException for a
     * file outside that provider's configured paths.
     */
    override fun getDisplayUri(context: Context): Uri? {
        return if (hasOriginalPath) {
            val original = originalPath ?: return null
            val file = File(original)
            FileProvider.getUriForFile(
                context, context.packageName + ".fileprovider", file
            )
        } else if (hasCopyPath) {
            if (StoragePaths.isScopedStorage()) {
                Uri.withAppendedPath(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mediaId.toString()
                )
            } else {
                val copy = copyPath ?: return null
                val file = File(copy)
                FileProvider.getUriForFile(
                    context, context.packageName + ".fileprovider", file
                )
            }
        } else {
            Uri.withAppendedPath(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mediaId.toString()
            )
        }
    }

    /**
     * Removes the MediaStore row first, then the file at path. rows stays -1 only when
     * resolver.delete throws, which is logged and does not stop the file step. The result is false
     * only when the file exists and cannot be deleted; a null path throws.
     */
    override fun delete(resolver: ContentResolver): Boolean {
        var rows = -1
        var msg = ""
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        try {
            rows = resolver.delete(ContentUris.withAppendedId(uri, mediaId.toLong()), null, null)
        } catch (e: Exception) {
            msg = e.message.toString()
        }
        if (rows == -1) {
            LogUtil.log("RemoteException 2 delete : ", path, msg)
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
     * Writes duration then resolution after MediaItem's fields, so any reader must read a long
     * then a string in that order after the superclass fields.
     */
    final override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeLong(duration)
        parcel.writeString(resolution)
    }

    companion object {
        @JvmField
        val CREATOR = VideoItemCreator()
        /**
         * Columns requested for video queries. when takes only its first true branch, so under
         * scoped storage date_expires is added and latitude and longitude are not, even below Q.
         */
        @JvmField
        val projection: Array<String> = arrayListOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA
        ).apply {
            when {
                StoragePaths.isScopedStorage() -> add("date_expires")

                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                    add(MediaStore.Video.Media.LATITUDE)
                    add(MediaStore.Video.Media.LONGITUDE)
                }
            }
        }.toTypedArray()

        /**
         * Column positions into a cursor over projection, shared by every VideoItem; -1 means not
         * resolved. The last three stand for columns the projection holds only on some devices.
         */
        @JvmField
        var idIndex = -1
        @JvmField
        var titleIndex = -1
        @JvmField
        var displayNameIndex = -1
        @JvmField
        var mimeTypeIndex = -1
        @JvmField
        var bucketIdIndex = -1
        @JvmField
        var bucketDisplayNameIndex = -1
        @JvmField
        var dateTakenIndex = -1
        @JvmField
        var dateAddedIndex = -1
        @JvmField
        var dateModifiedIndex = -1
        @JvmField
        var widthIndex = -1
        @JvmField
        var heightIndex = -1
        @JvmField
        var resolutionIndex = -1
        @JvmField
        var durationIndex = -1
        @JvmField
        var sizeIndex = -1
        @JvmField
        var dataIndex = -1
        @JvmField
        var dateExpiresIndex = -1
        @JvmField
        var latitudeIndex = -1
        @JvmField
        var longitudeIndex = -1
    }
}
