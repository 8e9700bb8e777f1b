package listener

import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * Told when a moved item gets a new MediaStore id (before and after the id changes, so that anything keyed
 * by the old id can be re-keyed) and when the move has updated the item.
 */
interface MediaChangeListener {
    fun beforeImageIdChange(item: ImageItem)

    fun afterImageIdChange(item: ImageItem)

    fun beforeVideoIdChange(item: VideoItem)

    fun afterVideoIdChange(item: VideoItem)

    fun onImageUpdated(item: ImageItem)

    fun onVideoUpdated(item: VideoItem)
}
