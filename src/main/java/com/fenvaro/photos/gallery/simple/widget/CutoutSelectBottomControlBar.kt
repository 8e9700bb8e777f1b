/*
 * Turns taps on the share and delete areas of an inflated bottom bar into calls on the optional
 * mCallback. The view lookups run in onFinishInflate, so the lateinit fields can only be read
 * after XML inflation has finished.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import callback.BottomBarCallback
import com.fenvaro.photos.gallery.simple.R

class CutoutSelectBottomControlBar : LinearLayout, View.OnClickListener {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    var mCallback: BottomBarCallback? = null

    lateinit var mShareLayout: View
    lateinit var mDeleteLayout: View
    lateinit var moreLayout: View
    lateinit var editAdIcon : View

    override fun onFinishInflate() {
        super.onFinishInflate()
        mShareLayout = findViewById(R.id.cutout_share_layout)
        mDeleteLayout = findViewById(R.id.cutout_delete_layout)
        mShareLayout.setOnClickListener(this)
        mDeleteLayout.setOnClickListener(this)
        editAdIcon = findViewById(R.id.cutout_edit_ad_icon)
        moreLayout = findViewById(R.id.cutout_more_layout)
    }

    /**
     * Dispatches by view id, and does nothing when mCallback is null. The ad icon and the more
     * layout get no listener, so their taps never reach this method.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cutout_share_layout -> {
                mCallback?.onShareClick()
            }
            R.id.cutout_delete_layout -> {
                mCallback?.onDeleteClick()
            }
        }
    }
}
