/*
 * Draws a left or right compound drawable together with its text as one centered block, by
 * shifting the canvas before the normal draw.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class DrawableCenterTextView : AppCompatTextView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onDraw(canvas: Canvas) {
        val drawables = compoundDrawables
        val drawableLeft = drawables[0]
        val drawableRight = drawables[2]

        val textPaint = getPaint()
        val text = text.toString()
        val textWidth = textPaint.measureText(text.trim { it <= ' ' }).toInt()
        val drawablePadding = compoundDrawablePadding
        var drawableWidth = 0
        // A left drawable wins when both are set. Example: width 300, trimmed text 100, drawable
        // 24 and padding 8 give a block of 132 and a shift of 84 to the right.
        if (drawableLeft != null) {
            drawableWidth = drawableLeft.intrinsicWidth
            val bodyWidth = textWidth + drawableWidth + drawablePadding
            canvas.save()
            canvas.translate((width - bodyWidth) / 2f, 0f)
        } else if (drawableRight != null) {
            drawableWidth = drawableRight.intrinsicWidth
            val bodyWidth = textWidth + drawableWidth + drawablePadding
            canvas.save()
            var value: Float = (width - bodyWidth) / 2f
            // The right case shifts left by the half gap, and only when the block is narrower than
            // the view.
            if (value > 0) {
                value = 0 - value
                canvas.translate(value, 0f)
            }
        }
        super.onDraw(canvas)
    }
}
