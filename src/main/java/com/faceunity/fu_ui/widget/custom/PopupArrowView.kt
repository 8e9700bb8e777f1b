/*
 * Shows a drawable, taken from the view's styled attributes, as a bitmap pinned to the view's
 * bottom-left corner. The constructor reads the drawable resource at index 0 of the PopupArrowView
 * styleable array and draws it once into an ARGB_8888 bitmap at its intrinsic size. onDraw then
 * paints that stored bitmap on every frame, so later changes to the drawable are not seen.
 */
package com.faceunity.fu_ui.widget.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.faceunity.fu_ui.R

@SuppressLint("CustomViewStyleable", "Recycle")
class PopupArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Null when no drawable resource is set; onDraw then draws nothing.
     */
    private val arrowBitmap: Bitmap?

    init {
        val path = Path()


        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopupArrowView)
        val src = typedArray.getString(1)

        // A resource id of 0 means the attribute is absent, so no drawable is loaded.
        val drawable = typedArray.getResourceId(0, 0).let { if (it != 0) context.getDrawable(it) else null }
        typedArray.recycle()

        arrowBitmap = drawable?.run {
            Bitmap.createBitmap(
                intrinsicWidth,
                intrinsicHeight, Bitmap.Config.ARGB_8888
            )
        }

        arrowBitmap?.let {
            val canvas = Canvas(it)
            // Bounds match the bitmap, so the drawable fills it exactly at intrinsic size.
            drawable?.setBounds(0, 0, canvas.width, canvas.height)
            drawable?.draw(canvas)
        }

        paint.style = Paint.Style.FILL
        paint.strokeWidth = 10f
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        arrowBitmap?.let {
            // Left-aligned, with the bitmap's bottom on the view's bottom: a view 100 tall and a
            // bitmap 30 tall put the top at y 70.
            canvas.drawBitmap(it, 0f, height.toFloat() - it.height, paint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val w = width
        val h = height
    }
}
