package com.fenvaro.photos.gallery.simple.ui.detail.camera

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.CameraDetailFragment

/** A Uri's item among its album's (CameraSimpleDetailActivity), whose loads the activity passes on. */
class CameraSimpleDetailFragment : CameraDetailFragment() {

    /** Shows a reload's [list] from the item shown so far (the first list is loadItems' to show). */
    fun setMediaItems(list: List<MediaItem>) {
        if (view == null || items.isEmpty()) return
        setItems(list, list.indexOf(getCurrentItem()).coerceAtLeast(0))
    }
}
