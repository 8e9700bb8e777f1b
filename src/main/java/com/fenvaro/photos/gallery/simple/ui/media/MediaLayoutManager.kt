/*
 * Grid layout manager for media lists that blocks vertical scrolling until canScroll is set and
 * turns off predictive item animations.
 */
package com.fenvaro.photos.gallery.simple.ui.media

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MediaLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    /**
     * False by default, so the list cannot scroll vertically until a caller enables it.
     */
    var canScroll = false

    override fun canScrollVertically(): Boolean {
        if (!canScroll)
            return false
        return super.canScrollVertically()
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false

    // Layout errors are logged instead of crashing the list
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
