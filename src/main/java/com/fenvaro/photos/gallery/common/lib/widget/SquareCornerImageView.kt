/*
 * Shows an image that stays square by measuring both sides from the width spec, and can draw white
 * `+N` text centered over it. `setText` stores the label and requests layout, `onLayout` measures
 * the text and computes its position, and `onDraw` paints it above the image.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView

class SquareCornerImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr) {
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // Paint text size is in pixels, so the label does not scale with screen density.
        textSize = 32f
        strokeWidth = 1f
    }

    private val textBounds = Rect()

    private var text: String? = null
    private var textX = 0f
    private var textY = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        text?.let {
            canvas.drawText(it, textX, textY, textPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        text?.let {
            textPaint.getTextBounds(it, 0, it.length, textBounds)
            textX = (width - textBounds.width()) / 2f
            // For example, width 200 and text bounds 40×24 give x = 80 and baseline y = 112, which
            // centers the text box vertically.
            textY = (height + textBounds.height()) / 2f
        }
    }

    // Square view: the height follows the width spec
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    fun setText(count: Int) {
        // A count of 0 clears the label so nothing is drawn.
        text = if (count == 0) {
            null
        } else "+${count}"
        requestLayout()
    }
}
