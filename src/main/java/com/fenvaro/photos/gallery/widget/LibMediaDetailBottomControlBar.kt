/*
 * Gives the GalleryDetailBottomControlBar base class the native_gallery_layout_detail_control_bar
 * layout by overriding layoutID.
 */
package com.fenvaro.photos.gallery.widget

import android.content.Context
import android.util.AttributeSet
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar

class LibMediaDetailBottomControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GalleryDetailBottomControlBar(context, attrs, defStyleAttr) {
    override val layoutID: Int
        get() = R.layout.native_gallery_layout_detail_control_bar
}
