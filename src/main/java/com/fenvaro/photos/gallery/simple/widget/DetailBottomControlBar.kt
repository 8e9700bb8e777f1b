/*
 * Inflates a bottom bar layout into itself and forwards taps on its share, edit, delete and more
 * areas to the optional mCallback. The constructor inflates the layout first and then looks up and
 * wires each area, so all five view fields are set before it returns.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import callback.BottomBarCallback
import com.fenvaro.photos.gallery.simple.R

open class DetailBottomControlBar : FrameLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // One shared listener tells the areas apart by view identity. mEditAdIcon is looked up but
        // gets no listener.
        val onClickListener = View.OnClickListener {
            when (it) {
                mShareLayout -> {  mCallback?.onShareClick() }
                mEditLayout -> { mCallback?.onEditClick()}
                mDeleteLayout -> { mCallback?.onDeleteClick()}
                mMoreLayout -> { mCallback?.onMoreClick()}
                else -> {}
            }
        }
        View.inflate(context, layoutID, this)
        mShareLayout = findViewById<ViewGroup>(R.id.share_item_layout)!!.apply { setOnClickListener(onClickListener) }
        mEditLayout = findViewById<ViewGroup>(R.id.edit_item_layout)!!.apply { setOnClickListener(onClickListener) }
        mEditAdIcon = findViewById(R.id.id_edit_ad_icon)!!
        mDeleteLayout = findViewById<ViewGroup>(R.id.delete_item_layout)!!.apply { setOnClickListener(onClickListener) }
        mMoreLayout = findViewById<ViewGroup>(R.id.more_item_layout)!!.apply { setOnClickListener(onClickListener) }
    }

    /**
     * This is read during the base constructor, so an override must not depend on subclass fields,
     * which are not yet set at that point. The layout it names must contain all five ids, or the
     * !! lookups throw.
     */
    open val layoutID: Int
        get() = R.layout.gallery_bottom_control_bar

    var mCallback: BottomBarCallback? = null

    val mShareLayout: ViewGroup
    val mEditLayout: ViewGroup
    val mEditAdIcon: View
    val mDeleteLayout: ViewGroup
    val mMoreLayout: ViewGroup
}
