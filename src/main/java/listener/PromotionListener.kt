package listener

import com.fenvaro.photos.gallery.data.bean.MediaItem

/** Told when a screen's media list is loaded or changes. */
interface PromotionListener {
    fun onMediaListUpdated(list: ArrayList<MediaItem>?)
}
