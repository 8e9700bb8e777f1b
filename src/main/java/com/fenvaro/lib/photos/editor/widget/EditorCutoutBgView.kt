/*
 * Paints a tiled background behind cut-out content. By default it repeats a resource bitmap in
 * both directions, and a bitmap passed in at runtime is tiled the same way. draw lets View draw
 * first, then paints the tiles over the full view bounds.
 */
package com.fenvaro.lib.photos.editor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import com.fenvaro.lib.photos.editor.R

class EditorCutoutBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var background: BitmapDrawable? = null

    init {
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_background)
        background = BitmapDrawable(context.resources, bitmap)
        background?.apply {
            setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }

    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        background?.apply {
            setBounds(0, 0, width, height)
            draw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setCutoutBackgroundBitmap(bitmap: Bitmap?) {
        // Null is passed straight to BitmapDrawable; the new drawable replaces the resource tile,
        // and invalidate schedules the redraw.
        background = BitmapDrawable(context.resources, bitmap);
        background?.apply {
            setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        invalidate()
    }
}
