/*
 * Parcelable creators for the gallery beans. Three of them call the bean's Parcel constructor and
 * then keep reading extra fields from the same parcel, so those reads continue right where the
 * constructor stopped. TimeLocationItemCreator reads every value itself, and SearchResultCreator
 * only delegates. Each newArray returns an all-null array of the requested size.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import java.util.concurrent.atomic.AtomicInteger

// The beans' Parcelable creators: each reads back what the bean's writeToParcel writes, in its order.

class ImageItemCreator : Parcelable.Creator<ImageItem> {
    /**
     * orientation2 is read last, after the ImageItem constructor has consumed its own values.
     */
    override fun createFromParcel(parcel: Parcel) = ImageItem(parcel).apply { orientation2 = parcel.readInt() }

    override fun newArray(size: Int) = arrayOfNulls<ImageItem>(size)
}

class AlbumItemCreator : Parcelable.Creator<AlbumItem> {
    override fun createFromParcel(parcel: Parcel) = AlbumItem(parcel).apply {
        bucketId = parcel.readInt()
        bucketName = parcel.readString()
        folderPath = parcel.readString()
        // The counts are wrapped in fresh AtomicIntegers; only their int values cross the parcel.
        imageCount = AtomicInteger(parcel.readInt())
        videoCount = AtomicInteger(parcel.readInt())
        // The flag is a byte, and any non-zero byte means selected.
        selected = parcel.readByte().toInt() != 0
    }

    override fun newArray(size: Int) = arrayOfNulls<AlbumItem>(size)
}

class TimeLineGroupItemCreator : Parcelable.Creator<TimeLineGroupItem> {
    override fun createFromParcel(parcel: Parcel) = TimeLineGroupItem(parcel).apply {
        displayMode = parcel.readInt()
        groupType = parcel.readInt()
        // Expanded and selected are stored as ints, where non-zero means true.
        setExpanded(parcel.readInt() != 0)
        setSelected(parcel.readInt() != 0)
    }

    override fun newArray(size: Int) = arrayOfNulls<TimeLineGroupItem>(size)
}

class TimeLocationItemCreator : Parcelable.Creator<TimeLocationItem> {
    override fun createFromParcel(parcel: Parcel): TimeLocationItem {
        val title = parcel.readString()
        val count = parcel.readInt()
        val imageCount = parcel.readInt()
        val videoCount = parcel.readInt()
        val type = parcel.readInt()
        // An int flag comes before the cover: 0 means no cover follows and null is used; otherwise
        // the MediaItem is unparcelled with its class's loader.
        val cover = if (parcel.readInt() != 0) parcel.readParcelable<MediaItem>(MediaItem::class.java.classLoader) else null
        // fileSize is read inside also, after the cover, so the full order is title, count,
        // imageCount, videoCount, type, flag, cover, fileSize.
        return TimeLocationItem(title, cover, type).also {
            it.count = count
            it.imageCount = imageCount
            it.videoCount = videoCount
            it.fileSize = parcel.readLong()
        }
    }

    override fun newArray(size: Int) = arrayOfNulls<TimeLocationItem>(size)
}

class SearchResultCreator : Parcelable.Creator<SearchResult> {
    /**
     * All reading is delegated to SearchResult's Parcel constructor.
     */
    override fun createFromParcel(parcel: Parcel) = SearchResult(parcel)

    override fun newArray(size: Int) = arrayOfNulls<SearchResult>(size)
}
