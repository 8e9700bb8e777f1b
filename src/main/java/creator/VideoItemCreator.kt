package creator

import android.os.Parcel
import android.os.Parcelable
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * VideoItem's Parcelable creator: MediaItem's fields, then duration and resolution, as writeToParcel writes them.
 */
class VideoItemCreator : Parcelable.Creator<VideoItem> {
    override fun createFromParcel(parcel: Parcel) = VideoItem(parcel).apply {
        duration = parcel.readLong()
        resolution = parcel.readString()
    }

    override fun newArray(size: Int) = arrayOfNulls<VideoItem>(size)
}
