package com.fenvaro.photos.gallery.simple.ui.detail

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * The picker's preview (SelectDetailActivity) of the list it was opened from (pendingItems), at the screen's
 * "key-item"; at most maxSelectCount picks. It gets no arguments: the item is read from the screen's intent.
 */
class SelectDetailFragment : BaseDetailFragment() {
    var maxSelectCount = 9

    override fun loadItems() {
        val intent = requireActivity().intent
        intent.setExtrasClassLoader(MediaItem::class.java.classLoader)
        val item = intent.getParcelableExtra<MediaItem>(KEY_ITEM)
        val list = pendingItems?.takeIf { item != null && it.contains(item) } ?: listOfNotNull(item)
        setItems(list, list.indexOf(item).coerceAtLeast(0))
    }
}
