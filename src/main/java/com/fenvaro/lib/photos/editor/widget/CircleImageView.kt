/*
 * Draws a filled circle behind the image view's own content and, on top, an optional drawable kept
 * at its intrinsic size at the view's top-left corner. When selected, the circle shrinks inside a
 * coloured border ring; otherwise it fills the full width. Each setter changes a paint colour, the
 * selection flag or the drawable and then invalidates so onDraw repaints.
 */
package com.fenvaro.lib.photos.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.fenvaro.lib.photos.editor.R

class CircleImageView(context: Context, attributeSet: AttributeSet?) :
    AppCompatImageView(context, attributeSet) {

    @JvmField
    var selected = false
    @JvmField
    var image: Drawable? = null
    @JvmField
    val circlePaint = Paint()
    @JvmField
    val borderPaint = Paint()
    @JvmField
    val imageBounds = RectF()
    @JvmField
    var borderWidth = 2f

    init {
        borderWidth = 2.0f * context.resources.displayMetrics.density;
        circlePaint.style = Paint.Style.FILL
        circlePaint.strokeWidth = 1f
        circlePaint.isAntiAlias = true

        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth
        borderPaint.color = context.getColor(R.color.photo_editor_function_primary)
        borderPaint.isAntiAlias = true
    }

    public override fun onDraw(canvas: Canvas) {
        if (selected) {
            val cenx = width / 2.0f;
            val ceny = height / 2.0f;
            // With width 100 and density 2 the border is 4 px: the ring's radius is 46, its stroke
            // spanning 44 to 48, and the fill radius is 50 − 14 = 36, leaving an 8 px gap between
            // fill and ring.
            canvas.drawCircle(cenx, ceny, width / 2.0f - borderWidth, borderPaint);
            canvas.drawCircle(
                width / 2.0f,
                height / 2.0f,
                width / 2.0f - borderWidth * 3.5f,
                circlePaint
            )
        } else {
            canvas.drawCircle(width / 2.0f, height / 2.0f, width / 2.0f, circlePaint)
        }
        // Called after the circles so the view's own drawable is painted over them.
        super.onDraw(canvas)

        // image keeps the bounds taken from imageBounds in setDrawableImage. A
        // drawable with empty bounds draws nothing.
        image?.draw(canvas)
    }

    fun setCircleBackgroundColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    fun setDrawableImage(id: Int) {
        this.image = context.getDrawable(id)
        // Sets left and top to 0 and right and bottom to the intrinsic size, so the image is
        // neither centred nor scaled to the view.
        this.imageBounds[0f, 0f, image!!.intrinsicWidth.toFloat()] =
            image!!.intrinsicHeight.toFloat()
        image!!.setBounds(
            imageBounds.left.toInt(),
            imageBounds.top.toInt(),
            imageBounds.right.toInt(),
            imageBounds.bottom.toInt()
        )
        invalidate()
    }

    fun setSelect(isSelect: Boolean) {
        selected = isSelect
        invalidate()
    }

    fun setSelectColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }
}
