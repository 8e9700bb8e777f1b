/*
 * A FrameLayout that sizes itself as a square, taking the side length from its height spec rather
 * than its width spec.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareFrameLayoutHorizontal @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Children are also measured against these specs, so their available width is the height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square whose side follows the height
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }
}
