package com.fenvaro.photos.gallery.simple.ui.detail

import android.content.Intent
import com.fenvaro.photos.gallery.data.bean.MediaItem

/** A detail screen's view of its items (BaseDetailFragment): results, the item shown, a video's size. */
interface DetailViewCallback {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun getCurrentItem(): MediaItem?

    fun onVideoViewMeasured(width: Int, height: Int)
}
