/*
 * A centred, single-line tab label with 19sp text. It is set after the superclass constructor, so
 * it replaces any text size given in XML.
 */
package com.fenvaro.photos.gallery.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class TabItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatTextView(context, attrs, defStyle) {
    init {
        textSize = 19f
        gravity = Gravity.CENTER
        maxLines = 1
    }
}
