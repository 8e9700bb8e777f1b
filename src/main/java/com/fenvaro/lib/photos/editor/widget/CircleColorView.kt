/*
 * Draws a round colour swatch over whatever the image view itself paints: a border ring, a disk
 * filled with the chosen colour and, while selected, a white ring at one third of the width with a
 * border stroke along its inner edge. The init block sets the three paints once, converting dp
 * widths to pixels by display density; setBackgroundColor and setSelect only change the fill
 * colour or the flag and invalidate so draw runs again.
 */
package com.fenvaro.lib.photos.editor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.fenvaro.lib.photos.editor.R
import gradient.GradientItem

class CircleColorView (context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    @JvmField
    var selected = false
    @JvmField
    var backgroundColor = 0

    @JvmField
    val selectRingPaint = Paint()
    @JvmField
    val fillPaint = Paint()
    @JvmField
    val borderPaint = Paint()
    @JvmField
    var selectRingInset = 2f
    @JvmField
    var borderWidth = 1f

    constructor(context: Context) : this(context, null)

    init {
        // backgroundColor is still 0 here, so the swatch fills fully transparent until
        // setBackgroundColor is called.
        fillPaint.color = backgroundColor
        fillPaint.isAntiAlias = true
        fillPaint.strokeCap = Paint.Cap.ROUND
        fillPaint.strokeWidth = 1f
        fillPaint.style = Paint.Style.FILL

        val strokeColor = context.getColor(R.color.photo_editor_edge_color)
        val selectRingPaintWidth = 4.0f * context.resources.displayMetrics.density
        borderWidth = 1.0f * context.resources.displayMetrics.density
        borderPaint.color = strokeColor
        borderPaint.isAntiAlias = true
        borderPaint.strokeCap = Paint.Cap.ROUND
        borderPaint.strokeWidth = borderWidth
        borderPaint.style = Paint.Style.STROKE
        selectRingPaint.color = Color.WHITE
        selectRingPaint.isAntiAlias = true
        selectRingPaint.strokeCap = Paint.Cap.ROUND
        selectRingPaint.strokeWidth = selectRingPaintWidth
        selectRingPaint.style = Paint.Style.STROKE
        // Half the ring width, so a circle drawn this far inside the ring's radius sits on its
        // inner edge; at density 2 the ring is 8 px wide and the inset 4 px.
        selectRingInset = selectRingPaintWidth / 2
    }

    override fun setBackgroundColor(color: Int) {
        backgroundColor = color
        fillPaint.color = backgroundColor
        invalidate()
    }

    fun setIconDrawable(id: Int) {

    }

    fun setGradientItem(gradientItem: GradientItem) {
        throw NullPointerException()
    }

    fun setIconBitmap(bitmap: Bitmap) {

    }

    fun setSelect(isSelect: Boolean) {
        selected = isSelect
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val cenx = width / 2.0f
        val ceny = height / 2.0f
        // Radii use width only, so a non-square view is sized by width. With width 100 and density
        // 2 the border radius is 49, its 2 px stroke spanning 48 to 50; the fill, drawn after,
        // reaches 49.5 and covers the stroke's inner three quarters.
        canvas.drawCircle(cenx, ceny, width / 2.0f - borderWidth / 2, borderPaint)
        canvas.drawCircle(cenx, ceny, width / 2.0f - borderWidth / 4, fillPaint)
        if (selected) {
            canvas.drawCircle(cenx, ceny, width / 3.0f - selectRingInset, borderPaint)
            canvas.drawCircle(cenx, ceny, width / 3.0f, selectRingPaint)
        }
    }
}
