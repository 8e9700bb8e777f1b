package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment

/** A cutout result full screen among its album's (CutoutAlbumChildrenFragment): share, delete. */
class CutoutDetailFragment : BaseDetailFragment() {
    var maxSelectCount = 0
}
