/*
 * Colors both the text and the four compound drawables of a text view by state, using four colors
 * read from the ColorFilterStyleable attributes. The checks run in priority order: disabled, then
 * pressed, then selected, then normal. Every branch calls the private setColorFilter and
 * setTextColor with the same color, so the text and the icons change together.
 */
package com.fenvaro.photos.gallery.simple.widget.colorfilter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.fenvaro.photos.gallery.simple.R

/**
 * 这是一个用于设置颜色过滤器的TextView
 */
@SuppressLint("CustomViewStyleable")
internal class ColorFilterTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * These colors stay white only when the matching attribute is unset.
     */
    private var normalColor: Int = Color.WHITE
    private var selectedColor: Int = Color.WHITE
    private var disabledColor: Int = Color.WHITE
    private var pressedColor: Int = Color.WHITE


    init {

        // Attributes are read by index: 0 normal, 1 disabled, 2 pressed, 3 selected.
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

        setTextColor(normalColor)
        // Drawables set after this call get no tint until the next state change, because
        // setColorFilter only touches what compoundDrawables holds at the time it runs.
        setColorFilter(normalColor)
    }

    /**
     * One SRC_IN filter is shared across the left, top, right and bottom drawables, and the safe
     * calls skip empty slots.
     */
    private fun setColorFilter(color: Int) {
        val porterDuffColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

        compoundDrawables[0]?.colorFilter = porterDuffColorFilter
        compoundDrawables[1]?.colorFilter = porterDuffColorFilter
        compoundDrawables[2]?.colorFilter = porterDuffColorFilter
        compoundDrawables[3]?.colorFilter = porterDuffColorFilter
    }

    /**
     * An enabled press wins over selection. When the press ends, a selected view returns to the
     * selected color.
     */
    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        if (isEnabled && pressed) {
            setColorFilter(pressedColor)
            setTextColor(pressedColor)
        } else if (!isEnabled) {
            setColorFilter(disabledColor)
            setTextColor(disabledColor)
        } else if (!pressed && isSelected) {
            setColorFilter(selectedColor)
            setTextColor(selectedColor)
        } else {
            setColorFilter(normalColor)
            setTextColor(normalColor)
        }
    }

    /**
     * The pressed flag is ignored here, so a change of selection during a press shows the selected
     * or normal color.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)

        if (isEnabled && selected) {
            setColorFilter(selectedColor)
            setTextColor(selectedColor)
        } else if (!isEnabled) {
            setColorFilter(disabledColor)
            setTextColor(disabledColor)
        } else {
            setColorFilter(normalColor)
            setTextColor(normalColor)
        }
    }

    /**
     * super runs first so isEnabled reflects the new value; selection is then the only other state
     * checked.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (!isEnabled) {
            setColorFilter(disabledColor)
            setTextColor(disabledColor)
        } else if (isSelected) {
            setColorFilter(selectedColor)
            setTextColor(selectedColor)
        } else {
            setColorFilter(normalColor)
            setTextColor(normalColor)
        }
    }
}
