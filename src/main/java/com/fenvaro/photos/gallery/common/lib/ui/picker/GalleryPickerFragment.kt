package com.fenvaro.photos.gallery.common.lib.ui.picker

import com.fenvaro.photos.gallery.simple.ui.select.fragment.MediaSelectFragment

/** GalleryPickerActivity's picker: MediaSelectFragment with the intent's extras. */
class GalleryPickerFragment : MediaSelectFragment()
