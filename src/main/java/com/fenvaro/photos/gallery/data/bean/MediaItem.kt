/*
 * Base type for an image or video record that mirrors a media-store row: it holds the row id, file
 * path, bucket, size, location, favorite flag and paths of a pending copy or original file.
 * Subclasses supply URIs, the Glide signature, deletion and the ContentValues form. Items sort by
 * the inherited comparison, and mediaId breaks ties. moveFile brings a flagged copy or original
 * file back into the store, either through MediaFiles under scoped storage or by copying the file
 * and inserting a row itself. It then updates mediaId and bucket and reports each step to a
 * MediaChangeListener.
 */
package com.fenvaro.photos.gallery.data.bean

import sorting.SortKey

import model.ItemSortable
import model.SortableItem

import listener.MediaChangeListener

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.provider.BaseColumns

import fileutils.FileNames
import fileutils.FileOps

import com.bumptech.glide.signature.MediaStoreSignature

import storage.MediaFiles
import storage.StoragePaths

import java.io.File
import java.io.IOException
import java.nio.file.Files

abstract class MediaItem : SortableItem, Cloneable, ItemSortable,
    Parcelable {
    // general fields

    var mediaId = 0
    /**
     * Set from the id the item is built with. moveFile changes mediaId but never this field, so it
     * keeps the starting id.
     */
    var originalId = 0
    var mimeType: String? = null
    var displayName: String? = null
    var location: String? = null
    var width = 0
    var height = 0
    var orientation = 0
    var path: String? = null
    var bucketId = 0
    var bucketName: String? = null
    var latitude = 0.0
    var longitude = 0.0
    var favorite = false

    /**
     * Each flag/path pair names a file that moveFile can bring back to path. When both flags are
     * set, the copy is used. moveFile clears only the pair it used.
     */
    var hasOriginalPath = false
    var originalPath: String? = null

    var hasCopyPath = false
    var copyPath: String? = null

    /**
     * Starts at -1. moveFile sets it to 0 when it uses the copy file.
     */
    var dateModified: Long = -1

    var cameraMake: String? = null
    var cameraModel: String? = null
    var exifDate: String? = null

    var tag: String? = null

    var description: String? = null
    var version = 0

    var rotation = -1

    var uniqueKey: String? = null

    /**
     * originalId starts equal to mediaId.
     */
    constructor(mediaId: Int) {
        this.mediaId = mediaId
        originalId = mediaId
    }

    constructor() {
    }

    /**
     * Copies every field, including the inherited date, size and key fields. originalId is taken
     * from other.mediaId.
     */
    constructor(other: MediaItem) {
        mediaId = other.mediaId
        originalId = other.mediaId
        mimeType = other.mimeType
        displayName = other.displayName
        location = other.location
        dateTaken = other.dateTaken
        dateAdded = other.dateAdded
        fileSize = other.fileSize
        titleKey = other.titleKey
        pinyinKey = other.pinyinKey
        searchKey = other.searchKey
        groupKey = other.groupKey
        width = other.width
        height = other.height
        orientation = other.orientation
        path = other.path
        bucketId = other.bucketId
        bucketName = other.bucketName
        latitude = other.latitude
        longitude = other.longitude
        favorite = other.favorite
        hasOriginalPath = other.hasOriginalPath
        originalPath = other.originalPath
        hasCopyPath = other.hasCopyPath
        dateModified = other.dateModified
        copyPath = other.copyPath
        cameraMake = other.cameraMake
        cameraModel = other.cameraModel
        exifDate = other.exifDate
        tag = other.tag
        description = other.description
        version = other.version
        rotation = other.rotation
        uniqueKey = other.uniqueKey
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one must go
     * into the other at the same position, or every later value is misread. Booleans come back
     * from single bytes, and any nonzero byte means true.
     */
    constructor(p: Parcel) {
        dateTaken = p.readLong()
        dateAdded = p.readLong()
        fileSize = p.readLong()
        titleKey = p.readString()
        pinyinKey = p.readString()
        searchKey = p.readString()
        groupKey = p.readString()
        mediaId = p.readInt()
        originalId = p.readInt()
        mimeType = p.readString()
        displayName = p.readString()
        location = p.readString()
        width = p.readInt()
        height = p.readInt()
        orientation = p.readInt()
        path = p.readString()
        bucketId = p.readInt()
        bucketName = p.readString()
        latitude = p.readDouble()
        longitude = p.readDouble()
        favorite = p.readByte().toInt() != 0
        hasOriginalPath = p.readByte().toInt() != 0
        originalPath = p.readString()
        hasCopyPath = p.readByte().toInt() != 0
        dateModified = p.readLong()
        copyPath = p.readString()
        cameraMake = p.readString()
        cameraModel = p.readString()
        exifDate = p.readString()
        tag = p.readString()
        description = p.readString()
        version = p.readInt()
        rotation = p.readInt()
        uniqueKey = p.readString()
    }

    /**
     * Of these subclass hooks, moveFile uses only getInsertUri and toContentValues.
     */
    abstract fun getBaseUri(): Uri?

    abstract fun getDisplayUri(context: Context): Uri?

    abstract fun getSignature(): MediaStoreSignature?
    abstract fun getInsertUri(): Uri
    abstract fun getThumbnailUri(): Uri?
    abstract fun delete(contentResolver: ContentResolver): Boolean

    /**
     * Uses the inherited comparison first. If two MediaItems tie, the mediaId difference decides:
     * ids 10 and 7 give 3, so id 10 sorts after. A tie with any other SortableItem returns 1,
     * which puts this item after it. The method is final so compareTo and all subclasses share one
     * ordering.
     */
    final override fun compareItem(other: SortableItem): Int {
        var res = super.compareItem(other)
        if (res == 0) {
            if (other is MediaItem) {
                res = mediaId - other.mediaId
            } else {
                res = 1
            }
        }
        return res
    }

    final override fun compareTo(other: SortableItem): Int {
        return compareItem(other)
    }

    /**
     * Needs the same mediaId, fileSize, dateTaken, dateAdded, favorite, both path flags and
     * uniqueKey. path is compared only when the argument's path is non-null, so an argument with a
     * null path matches any path.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is MediaItem) {
            return false
        }
        val item = other as MediaItem
        if (item.mediaId != mediaId) {
            return false
        }
        if (item.path != null && item.path != path) {
            return false
        }
        return if (item.fileSize != fileSize || item.dateTaken != dateTaken || item.dateAdded != dateAdded || item.favorite != favorite || item.hasOriginalPath != hasOriginalPath || item.uniqueKey != uniqueKey || item.hasCopyPath != hasCopyPath) false else true
    }

    abstract fun copy(): MediaItem
    /**
     * Returns false when neither side file is flagged or the flagged path is null. Under scoped
     * storage it also fails when path is null or the store insert fails. Otherwise it fails when
     * the source file is missing or the copy throws. On success it returns true.
     */
    fun moveFile(listener: MediaChangeListener, resolver: ContentResolver): Boolean {
        // Picks between inserting through MediaFiles and copying the file by hand.
        val hasScopeStorage = StoragePaths.isScopedStorage()
        if (hasScopeStorage) {
            var uri: Uri? = null
            val oldPath: String
            var hasCopy = false
            var hasOrigin = false
            if (hasCopyPath) {
                oldPath = copyPath ?: return false
                hasCopy = true
            } else if (hasOriginalPath) {
                oldPath = originalPath ?: return false
                hasOrigin = true
            } else {
                return false
            }
            if (path == null) {
                return false
            }
            val oldFile = File(oldPath)
            val newFile = File(path!!)
            val isImage = this is ImageItem
            // The store's relative directory comes from the target path. Pictures is used when
            // none can be derived.
            var rel = MediaFiles.relativeDir(newFile, "", isImage)
            if (rel == null) {
                rel = Environment.DIRECTORY_PICTURES
            }
            if (isImage) {
                uri = MediaFiles.insertImage(resolver, oldPath, rel, toContentValues())
            } else {
                uri = MediaFiles.insertVideo(resolver, oldPath, rel, toContentValues())
            }
            // A null URI means the insert failed. No field has been changed yet, so the call can
            // be repeated.
            if (uri == null) {
                return false
            }
            // The used flag and path are cleared, and the source deleted, only after the insert
            // has succeeded.
            if (hasOrigin) {
                hasOriginalPath = false
                originalPath = null
            }
            if (hasCopy) {
                hasCopyPath = false
                copyPath = null
                dateModified = 0
            }
            FileOps.deleteFile(oldFile)
            // The new row id is parsed from the returned URI. Listeners run before and after the
            // mediaId change so anything keyed by the old id can be moved. An item that is neither
            // image nor video keeps its old id.
            val id = ContentUris.parseId(uri).toInt()
            if (id != mediaId) {
                if (isImage) {
                    val item = this as ImageItem
                    listener.beforeImageIdChange(item)
                    mediaId = id
                    listener.afterImageIdChange(item)
                } else if (this is VideoItem) {
                    val item = this as VideoItem
                    listener.beforeVideoIdChange(item)
                    mediaId = id
                    listener.afterVideoIdChange(item)
                }
            }
            // Reads back the bucket, file path and date of the inserted row so the item matches
            // it.
            val c = resolver.query(uri, arrayOf("bucket_id", "_data", "datetaken"), null, null, null)
            if (c != null) {
                if (c.moveToFirst()) {
                    bucketId = c.getInt(c.getColumnIndex("bucket_id"))
                    path = c.getString(c.getColumnIndex("_data"))
                    dateTaken = c.getLong(c.getColumnIndex("datetaken"))
                    c.close()
                }
            }
            if (isImage) {
                listener.onImageUpdated(this as ImageItem)
            } else if (this is VideoItem) {
                listener.onVideoUpdated(this as VideoItem)
            }
        } else {
            var oldPath: String
            var hasCopy = false
            var hasOrigin = false
            if (hasCopyPath) {
                oldPath = copyPath ?: return false
                hasCopy = true
            } else if (hasOriginalPath) {
                oldPath = originalPath ?: return false
                hasOrigin = true
            } else {
                return false
            }
            val oldFile = File(oldPath)
            // This branch needs the source on disk before it copies.
            if (!oldFile.exists()) {
                return false
            }
            var newFile = File(path!!)
            // If the target exists, the file name at the end of path is swapped for a numbered one
            // until a free name is found. With path /x/a.jpg and displayName a.jpg, it tries /x/a
            // (1).jpg, then /x/a (2).jpg. Each try starts from the unchanged path, so numbers
            // never stack. The swap assumes path ends with that name.
            if (newFile.exists()) {
                var index = 1
                // append " (n)" to the file name until it no longer exists
                do {
                    // Without a displayName the path's own file name is numbered.
                    val oldName = displayName ?: File(path!!).name
                    val oldNameLength = oldName.length
                    val newName = FileNames.baseName(oldName) +
                            " (" + index + ")." + FileNames.extension(oldName)
                    if (path != null) {
                        val lenPath = path!!.length
                        val sb = StringBuilder(path)
                        sb.replace(lenPath - oldNameLength, lenPath, newName)
                        newFile = File(sb.toString())
                        index++
                    }
                } while (newFile.exists())
            }
            // path points at the free target before the copy starts.
            path = newFile.path
            try {
                // From API 30, Files.copy is used and the source is left in place. It would throw
                // if the target existed, which the loop above prevents. Below API 30, the source
                // is deleted after FileOps.copyFile.
                if (Build.VERSION.SDK_INT >= 30) {
                    Files.copy(oldFile.toPath(), newFile.toPath())
                } else {
                    FileOps.copyFile(oldFile, newFile)
                    FileOps.deleteFile(oldFile)
                }
            } catch (ex: IOException) {
                ex.message!!
                return false
            }
            if (hasOrigin) {
                hasOriginalPath = false
                originalPath = null
            }
            if (hasCopy) {
                hasCopyPath = false
                copyPath = null
                dateModified = 0
            }
            // _ID and bucket_id are dropped so the provider assigns them; the bucket is read back
            // after the insert.
            val values = toContentValues()
            values.remove(BaseColumns._ID)
            values.remove("bucket_id")
            var newUri: Uri? = null
            // If the provider throws IllegalArgumentException, newUri stays null. The file stays
            // moved, id and bucket stay unchanged, the update callback still runs and true is
            // returned.
            try {
                newUri = resolver.insert(getInsertUri(), values)
            } catch (ex: IllegalArgumentException) {
                ex.printStackTrace()
            }
            if (newUri != null) {
                val id = ContentUris.parseId(newUri).toInt()
                if (id != mediaId) {
                    if (this is ImageItem) {
                        val item = this as ImageItem
                        listener.beforeImageIdChange(item)
                        mediaId = id
                        listener.afterImageIdChange(item)
                    } else if (this is VideoItem) {
                        val item = this as VideoItem
                        listener.beforeVideoIdChange(item)
                        mediaId = id
                        listener.afterVideoIdChange(item)
                    }
                }
                val c = resolver.query(newUri, arrayOf("bucket_id"), null, null, null)
                if (c != null) {
                    if (c.moveToFirst()) {
                        bucketId = c.getInt(c.getColumnIndex("bucket_id"))
                        c.close()
                    }
                }
            }
            if (this is ImageItem) {
                listener.onImageUpdated(this as ImageItem)
            } else if (this is VideoItem) {
                listener.onVideoUpdated(this as VideoItem)
            }
        }
        return true
    }

    abstract fun toContentValues(): ContentValues
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must match the Parcel constructor. Each boolean is one byte, 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(dateTaken)
        dest.writeLong(dateAdded)
        dest.writeLong(fileSize)
        dest.writeString(titleKey)
        dest.writeString(pinyinKey)
        dest.writeString(searchKey)
        dest.writeString(groupKey)
        dest.writeInt(mediaId)
        dest.writeInt(originalId)
        dest.writeString(mimeType)
        dest.writeString(displayName)
        dest.writeString(location)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(orientation)
        dest.writeString(path)
        dest.writeInt(bucketId)
        dest.writeString(bucketName)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeByte((if (favorite) 1 else 0).toByte())
        dest.writeByte((if (hasOriginalPath) 1 else 0).toByte())
        dest.writeString(originalPath)
        dest.writeByte((if (hasCopyPath) 1 else 0).toByte())
        dest.writeLong(dateModified)
        dest.writeString(copyPath)
        dest.writeString(cameraMake)
        dest.writeString(cameraModel)
        dest.writeString(exifDate)
        dest.writeString(tag)
        dest.writeString(description)
        dest.writeInt(version)
        dest.writeInt(rotation)
        dest.writeString(uniqueKey)
    }

    companion object {
        @JvmField
        val SORT_KEY_NAME: SortKey = SortKey(6)
        @JvmField
        val SORT_KEY_DATE: SortKey = SortKey(7)
    }
}
