package com.fenvaro.photos.gallery.common.lib.ui.view

import androidx.fragment.app.activityViewModels
import com.fenvaro.photos.gallery.common.lib.viewmodel.ActionViewModel
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment

/** What another app asked ActionViewActivity to view: the items its ActionViewModel found, from the item. */
class ActionViewFragment : BaseDetailFragment() {
    private val viewModel: ActionViewModel by activityViewModels()

    override fun loadItems() {
        viewModel.mediaResult.observe(viewLifecycleOwner) { result ->
            val items = result?.second as? List<*> ?: return@observe
            setItems(items.filterIsInstance<MediaItem>(), result.first.coerceAtLeast(0))
        }
    }
}
