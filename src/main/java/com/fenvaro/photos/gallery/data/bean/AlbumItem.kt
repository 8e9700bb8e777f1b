/*
 * An album entry groups the media of one bucket and holds its id, name, folder and atomic image
 * and video counters. It also orders, compares, names and parcels itself. The cover-based
 * constructor takes the folder from the parent of the cover's file and starts both counters at
 * zero. Two albums are equal when they share a bucket id and total count, and hashCode uses the
 * same inputs. totalCount, clone and writeToParcel dereference the counters with !!, so the
 * counters must be set before any of them is used.
 */
package com.fenvaro.photos.gallery.data.bean

import model.AlbumItemCreator
import model.ItemSortable
import model.SortableItem
import storage.StoragePaths
import android.content.Context
import android.os.Parcel
import android.text.TextUtils
import com.fenvaro.photos.gallery.data.R
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * 相册item
 */
open class AlbumItem : GroupItem, ItemSortable {

    var bucketId = 0
    var bucketName: String? = null
    var hidden = false
    var dateTaken: Long = 0
    var dateModified: Long = 0

    var folderPath: String? = null
    var imageCount: AtomicInteger? = null
    var videoCount: AtomicInteger? = null

    var selected = false

    constructor(parcel: Parcel) : super(parcel)

    constructor(other: GroupItem) : super(other)

    constructor(cover: MediaItem) : super(cover) {
        bucketId = cover.bucketId
        bucketName = cover.bucketName
        // Example: a cover at /a/b/c.jpg gives folderPath /a/b.
        folderPath = if (cover.path != null) File(cover.path!!).parent else null
        imageCount = AtomicInteger(0)
        videoCount = AtomicInteger(0)
    }

    constructor(
        bucketId: Int,
        bucketName: String?,
        folderPath: String?,
        imageCount: AtomicInteger?,
        videoCount: AtomicInteger?
    ) : super() {
        this.bucketId = bucketId
        this.bucketName = bucketName
        this.folderPath = folderPath
        this.imageCount = imageCount
        this.videoCount = videoCount
    }

    /**
     * When the base ordering ties, the bucket id difference decides: 7 against 3 gives 4. A
     * non-album item always sorts after this one.
     */
    final override fun compareItem(item: SortableItem): Int {
        val superResult = super.compareItem(item)
        if (superResult != 0) {
            return superResult
        }
        return if (item is AlbumItem) {
            bucketId - item.bucketId
        } else 1
    }

    /**
     * The copy constructor copies only the base fields, so the album fields are set here. The
     * counters get fresh AtomicIntegers, so the clone's counts change independently of the
     * original's.
     */
    public final override fun clone(): Any {
        val ret = AlbumItem(this)
        ret.bucketId = bucketId
        ret.bucketName = bucketName
        ret.folderPath = folderPath
        ret.imageCount = AtomicInteger(imageCount!!.get())
        ret.videoCount = AtomicInteger(videoCount!!.get())
        return ret
    }

    /**
     * Fixed bucket ids 1, 2, 4 and 5 are checked before the download and screenshot folder paths,
     * and those paths come before ids 3, 6 and 8, so the first match wins. Bucket 18 shows the
     * location label when its name is the literal text "null". Any other album falls back to
     * bucketName.
     */
    fun getDisplayName(context: Context): String? {
        return if (bucketId == 1) context.resources.getString(R.string.featured_images)
        else if (bucketId == 2) context.resources.getString(R.string.featured_videos)
        else if (bucketId == 4) context.resources.getString(R.string.edit_copy)
        else if (bucketId == 5) context.resources.getString(R.string.recycle_bin)
        else if (folderPath == StoragePaths.downloadFolderPath) context.resources.getString(R.string.download)
        else if (folderPath == StoragePaths.screenshotsFolderPath) context.resources.getString(R.string.screenshot)
        else if (bucketId == 3) context.resources.getString(R.string.albums_all)
        else if (bucketId == 6) context.resources.getString(R.string.resent_used)
        else if (bucketId == 8) context.resources.getString(R.string.fenvaro_folder_list_trash)
        else if (TextUtils.equals(folderPath, "/storage/emulated/0")) context.resources.getString(R.string.phone_storage)
        else if (bucketId == 18) {
            if (TextUtils.equals("null", bucketName)) context.resources.getString(R.string.location)
            else bucketName
        } else bucketName
    }

    /**
     * Sum of both counters; throws if either counter is null.
     */
    val totalCount: Int
        get() {
            return imageCount!!.get() + videoCount!!.get()
        }

    /**
     * Hashes bucketId and the total count, matching what equals compares.
     */
    final override fun hashCode(): Int {
        // Example: bucketId 2 with 3 images and 4 videos gives 31 * 2 + 7 = 69. Unlike totalCount,
        // a null counter counts as 0 here.
        var result = bucketId
        result = 31 * result + (imageCount?.get() ?: 0) + (videoCount?.get() ?: 0)
        return result
    }

    final override fun equals(other: Any?): Boolean {
        if (other !is AlbumItem) {
            return false
        }
        if (this === other) {
            return true
        }
        // An item with bucketId 5 equals only itself.
        if (other.bucketId == 5) {
            return false
        }
        // The split between images and videos is ignored: 3 images and 1 video equal 2 images and
        // 2 videos in the same bucket.
        return if (other.bucketId == bucketId && other.totalCount == totalCount) {
            true
        } else false
    }

    final override fun compareTo(other: Any): Int {
        return compareItem(other as SortableItem)
    }

    /**
     * Album fields follow the base fields in this order and must be read back in the same order.
     */
    final override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(bucketId)
        parcel.writeString(bucketName)
        parcel.writeString(folderPath)
        parcel.writeInt(imageCount!!.get())
        parcel.writeInt(videoCount!!.get())
        parcel.writeByte((if (selected) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR = AlbumItemCreator()
    }

}
