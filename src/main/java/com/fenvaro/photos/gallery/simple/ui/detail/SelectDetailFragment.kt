package com.fenvaro.photos.gallery.simple.ui.detail

/** The picker's preview (SelectDetailActivity) of the list it was opened from; at most maxSelectCount picks. */
class SelectDetailFragment : BaseDetailFragment() {
    var maxSelectCount = 9
}
