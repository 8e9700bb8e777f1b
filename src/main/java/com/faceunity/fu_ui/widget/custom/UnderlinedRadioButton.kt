/*
 * A radio button that shows bold text and a short, round-capped white line centred on its bottom
 * edge while checked, and normal text with no line otherwise. setChecked records the state in a
 * field, switches the typeface and invalidates, and onDraw reads the field to decide whether to
 * draw the line.
 */
package com.faceunity.fu_ui.widget.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.faceunity.fu_ui.R

class UnderlinedRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatRadioButton(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val underlineWidth: Float
    private val underlineColor: Int
    /**
     * Mirrors the checked state for onDraw; only setChecked updates it.
     */
    private var checked = false

    init {
        val strokeWidth = context.resources.getDimension(R.dimen.line_small)
        underlineWidth = context.resources.getDimension(R.dimen.item_underline_width)
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        underlineColor = context.resources.getColor(R.color.white)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (checked) {
            paint.color = underlineColor
            // Centred on the integer half width: a width of 201 gives 100, so an underline width
            // of 40 spans x 80 to 120 at y equal to height.
            canvas.drawLine(
                (width / 2).toFloat() - underlineWidth / 2,
                height.toFloat(),
                width / 2 + underlineWidth / 2,
                height.toFloat(),
                paint
            )
        }
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // Activation does not change the underline, but the view is still redrawn.
        invalidate()
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        this.checked = checked
        // A null typeface keeps the default family and changes only the style.
        setTypeface(null, if (checked) Typeface.BOLD else Typeface.NORMAL)
        invalidate()
    }
}
