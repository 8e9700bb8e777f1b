/*
 * Groups media under a title with an optional cover, a type, image, video and total counts and a
 * total file size. Items compare and hash by all of these fields and the media list. The Parcel
 * form carries everything except mediaList.
 */
package com.fenvaro.photos.gallery.data.bean

import model.TimeLocationItemCreator

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class TimeLocationItem(
    var title: String? = null,
    var cover: MediaItem? = null,
    var type: Int = 0
) : Parcelable {
    var count = 0
    var imageCount = 0
    var videoCount = 0
    val mediaList: MutableList<MediaItem> = ArrayList<MediaItem>()
    var fileSize: Long = 0

    override fun describeContents(): Int {
        return 0
    }

    /**
     * cover is compared with MediaItem.equals, and mediaList element by element.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is TimeLocationItem) return false
        return if (title != o.title) false else if (count != o.count) false else if (imageCount != o.imageCount) false else if (videoCount != o.videoCount) false else if (type != o.type) false else if (cover != o.cover) false else if (mediaList != o.mediaList) false else if (fileSize != o.fileSize) false else true
    }

    override fun hashCode(): Int {
        var result = if (title != null) title.hashCode() else 0
        result = 31 * result + count
        result = 31 * result + imageCount
        result = 31 * result + videoCount
        result = 31 * result + type
        result = 31 * result + if (cover != null) cover.hashCode() else 0
        result = 31 * result + mediaList.hashCode()
        return 31 * result + fileSize.hashCode()
    }

    override fun toString(): String {
        return "TimeLocationItem(title=" + title + ", count=" + count + ", imageCount=" + imageCount + ", videoCount=" + videoCount + ", type=" + type + ", cover=" + cover + ", mediaList=" + mediaList + ", fileSize=" + fileSize + ')'
    }

    /**
     * Fields go out in declaration order. The cover is preceded by an int marker: 1 and then the
     * parcelled cover, or 0 alone when cover is null. A reader must check the marker before
     * reading a cover.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(count)
        dest.writeInt(imageCount)
        dest.writeInt(videoCount)
        dest.writeInt(type)
        cover?.let {
            dest.writeInt(1)
            dest.writeParcelable(it, flags)
        } ?: dest.writeInt(0)
        dest.writeLong(fileSize)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimeLocationItem> = TimeLocationItemCreator()
    }
}
