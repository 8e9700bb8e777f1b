package com.fenvaro.photos.gallery.simple.ui.media

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MediaLayoutManager(spanCount: Int) : GridLayoutManager(spanCount) {
    var canScroll = false

    /**
     * Scrolling in this direction is refused until canScroll is turned on.
     */
    override fun f(): Boolean {
        if (!canScroll)
            return false
        return super.f()
    }

    override fun H0(): Boolean = false

    // Layout errors are logged instead of crashing the list
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
