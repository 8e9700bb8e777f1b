package com.fenvaro.photos.gallery.simple.ui.select.fragment

/** The picker of CGallerySelectWithTimeActivity: the same choice, on the timeline grid of days. */
class SelectWithTimeFragment : MediaSelectFragment()
