package com.fenvaro.photos.gallery.common.lib.ui.detail

import androidx.fragment.app.activityViewModels
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.viewmodel.MediaUriViewModel

/** The list that opened GalleryDetailActivity; an edit's result (a Uri) shows that item among its album's. */
class GalleryDetailFragment : BaseDetailFragment() {
    private val viewModel: MediaUriViewModel by activityViewModels()

    override fun loadItems() {
        super.loadItems()
        // The item is posted after its list, so the list is there when the item arrives.
        viewModel.mediaItemLiveData.observe(viewLifecycleOwner) { item ->
            val list = viewModel.itemsLiveData.value ?: return@observe
            setItems(list, list.indexOf(item).coerceAtLeast(0))
        }
    }
}
