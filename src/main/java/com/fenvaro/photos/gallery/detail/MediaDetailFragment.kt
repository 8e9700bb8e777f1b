package com.fenvaro.photos.gallery.detail

import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment

/** The detail of the lists' items (LibMediaDetailActivity), with the media detail screen's bottom bar. */
class MediaDetailFragment : BaseDetailFragment() {
    override val layoutId: Int
        get() = R.layout.gallery_fragment_media_detail
}
