package com.fenvaro.photos.gallery.detail

import androidx.fragment.app.activityViewModels
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.viewmodel.MediaUriViewModel

/**
 * The detail of one Uri's item among its album's (LibCameraDetailActivity): the items its screen's
 * MediaUriViewModel found, from the item.
 */
open class CameraDetailFragment : BaseDetailFragment() {
    private val viewModel: MediaUriViewModel by activityViewModels()

    override fun loadItems() {
        viewModel.itemsLiveData.observe(viewLifecycleOwner) { list ->
            val current = getCurrentItem() ?: viewModel.mediaItemLiveData.value
            setItems(list, list.indexOf(current).coerceAtLeast(0))
        }
    }
}
