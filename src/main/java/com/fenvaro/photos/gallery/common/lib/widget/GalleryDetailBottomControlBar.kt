/*
 * Extends the detail screen's bottom bar with edit, favorite, restore, unlock and landscape
 * controls, forwarding each click to mCallback. Setting mFavorited mirrors the value into
 * favoriteView's selected state. Setting mRecycled or mPrivated to true hides the editing and
 * sharing controls and reveals restore or unlock. Setting either back to false only changes the
 * field, so the views keep their current visibility. The landscape button shows only when
 * inflation finishes in landscape orientation.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar

open class GalleryDetailBottomControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DetailBottomControlBar(context, attrs, defStyleAttr) {
    /**
     * These lookups run after the superclass constructor, so the views must already be inflated by
     * then; a missing id throws NullPointerException during construction.
     */
    val editLayout = findViewById<ViewGroup>(R.id.edit_layout)!!
    val favoriteView = findViewById<View>(R.id.favorite_view)!!
    val restoreLayout = findViewById<ViewGroup>(R.id.restore_layout)!!
    val unlockLayout = findViewById<ViewGroup>(R.id.unlock_layout)!!
    val landscapeLayout = findViewById<ViewGroup>(R.id.landscape_layout)!!
    val iconView = findViewById<ImageView>(R.id.icon_view)!!

    var mFavorited: Boolean = false
        get() = field
        set(value) {
            field = value
            favoriteView.isSelected = value
        }
    var mRecycled: Boolean = false
        get() = field
        set(value) {
            field = value
            if (value) {
                restoreLayout.visibility = VISIBLE
                editLayout.visibility = GONE
                mShareLayout.visibility = GONE
                mEditLayout.visibility = GONE
                // Only the recycled state also hides the more menu; the private state leaves it
                // visible.
                mMoreLayout.visibility = GONE
            }
        }
    var mPrivated: Boolean = false
        get() = field
        set(value) {
            field = value
            if (value) {
                unlockLayout.visibility = VISIBLE
                editLayout.visibility = GONE
                mShareLayout.visibility = GONE
                mEditLayout.visibility = GONE
            }
        }

    init {
        editLayout.setOnClickListener { mCallback?.onEditClick() }
        restoreLayout.setOnClickListener { mCallback?.onRestoreClick() }
        unlockLayout.setOnClickListener { mCallback?.onUnlockClick() }
        landscapeLayout.setOnClickListener { mCallback?.onLandscapeClick() }
    }

    /**
     * Declared final so subclasses cannot skip the orientation check below.
     */
    final override fun onFinishInflate() {
        super.onFinishInflate()

        val isLandscape =
            context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        if (!isLandscape) {
            landscapeLayout.visibility = GONE
        } else {
            landscapeLayout.visibility = VISIBLE
        }
    }

    /**
     * Layout resource that the base class reads through layoutID.
     */
    override val layoutID: Int
        get() = R.layout.widget_detail_bottom_control_bar
}
