/*
 * Image view kept square by measuring its height from its width.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquareImageView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attr, defStyleAttr) {

    /**
     * Reuses the width spec for the height, so an exact 300px width gives a 300 by 300 view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 强制图像保持正方形
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}
