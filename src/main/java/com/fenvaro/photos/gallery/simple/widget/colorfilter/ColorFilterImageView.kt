/*
 * Tints the image with one of four colors chosen from the view's enabled, selected and pressed
 * state. Each color is read once from the ColorFilterStyleable attributes and defaults to white.
 * Each of the three state overrides swaps in a new SRC_IN PorterDuffColorFilter, so the image
 * keeps only its alpha shape and its pixels take the chosen color.
 */
package com.fenvaro.photos.gallery.simple.widget.colorfilter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.fenvaro.photos.gallery.simple.R

/**
 * 这是一个用于设置颜色过滤器的ImageView
 */
@SuppressLint("CustomViewStyleable")
internal class ColorFilterImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * These colors are replaced in init and stay white only when the matching attribute is absent.
     */
    private var normalColor: Int = Color.WHITE
    private var selectedColor: Int = Color.WHITE
    private var disabledColor: Int = Color.WHITE
    private var pressedColor: Int = Color.WHITE


    init {
        // Attributes are read by index: 0 normal, 1 disabled, 2 pressed, 3 selected. recycle must
        // come after the last read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorFilterStyleable)
        normalColor = typedArray.getColor(
            0,
            Color.WHITE
        )
        selectedColor = typedArray.getColor(
            3,
            Color.WHITE
        )
        disabledColor = typedArray.getColor(
            1,
            Color.WHITE
        )
        pressedColor =
            typedArray.getColor(2, Color.WHITE)

        typedArray.recycle()

        // The view starts in the normal color whatever its initial state, until the first state
        // callback changes it.
        setColorFilter(PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_IN))
    }

    /**
     * Order of checks: when enabled, pressed wins over selected. When the press ends, a selected
     * view goes back to the selected color and any other view to the normal color.
     */
    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        // Pressing while disabled applies the disabled filter, not the pressed one.
        if (isEnabled && pressed) {
            setColorFilter(PorterDuffColorFilter(pressedColor, PorterDuff.Mode.SRC_IN))
        } else if (!isEnabled) {
            setColorFilter(PorterDuffColorFilter(disabledColor, PorterDuff.Mode.SRC_IN))
        } else if (!pressed && isSelected) {
            setColorFilter(PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN))
        } else {
            setColorFilter(PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_IN))
        }
    }

    /**
     * The pressed flag isn't checked here, so selecting or deselecting during a press shows the
     * selected or normal color, not the pressed one.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        if (isEnabled && selected) {
            setColorFilter(PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN))
        } else if (!isEnabled) {
            setColorFilter(PorterDuffColorFilter(disabledColor, PorterDuff.Mode.SRC_IN))
        } else {
            setColorFilter(PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_IN))
        }
    }

    /**
     * super runs first so isEnabled already holds the new value; selection is the only other state
     * checked, and pressed is ignored.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (!isEnabled) {
            setColorFilter(PorterDuffColorFilter(disabledColor, PorterDuff.Mode.SRC_IN))
        } else if (isSelected) {
            setColorFilter(PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN))
        } else {
            setColorFilter(PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_IN))
        }
    }
}
