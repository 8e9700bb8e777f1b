/*
 * Horizontal progress bar view that draws a track drawable and a fill drawable, either as a fixed
 * share of the width or as an endlessly sweeping segment. Attributes supply the drawables, the
 * indeterminate flag and an initial progress scaled into 0..1. The indeterminate animator only
 * feeds its fraction into onDraw. It starts when the flag turns on while attached or when the view
 * becomes visible, and stops when the view is hidden or the flag turns off. The sweep range stays
 * 0 until onSizeChanged runs.
 */
package fenvaro.weather.lib.ui.progress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.math.MathUtils
import beauty.camera.sticker.photoeditor.R
import styles.Styleables

class OptimizedProgressbar : View {

    constructor(context: Context?) : super(context) {
        loadAttributes(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        loadAttributes(attrs)
    }

    val indeterminateAnimator: ValueAnimator
    val progressAnimator: ValueAnimator

    /**
     * Property initializers and this init block run before any secondary constructor body, so both
     * animators exist when loadAttributes sets indeterminate.
     */
    init {
        indeterminateAnimator = ValueAnimator.ofFloat(0f, 1f)
        indeterminateAnimator.duration = 1500
        indeterminateAnimator.repeatCount = ValueAnimator.INFINITE
        indeterminateAnimator.addUpdateListener { onIndeterminateUpdate(this, it) }

        progressAnimator = ValueAnimator.ofFloat(0f, 1f)
        progressAnimator.addUpdateListener { onProgressUpdate(this, it) }
    }

    private var progressDrawable: Drawable? = null

    private var progress = 0f

    private var width = 0
    private var height = 0

    private var fraction = 0f
    private var background: Drawable? = null

    private var minX: Float = 0f
    private var maxX: Float = 0f

    var indeterminate: Boolean = false
        set(value) {
            if (value != field) {
                field = value

                // Before attachment only the flag is stored, and starting the animator is left to
                // onVisibilityAggregated.
                if (isAttachedToWindow) {
                    val animator = indeterminateAnimator
                    if (value) {
                        progressAnimator.cancel()
                        animator.start()
                    } else {
                        animator.cancel()
                        invalidate()
                    }
                }
            }
        }

    private fun loadAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, Styleables.progressbarAttrs)
        // Indexes follow the order of Styleables.progressbarAttrs, and a missing drawable falls
        // back to the bundled fill or track resource.
        progressDrawable = typedArray.getDrawable(2)
            ?: context.getDrawable(R.drawable.progressbar_fill)
        background = typedArray.getDrawable(0)
            ?: context.getDrawable(R.drawable.progressbar_track)
        indeterminate = typedArray.getBoolean(3, true)

        val min = typedArray.getFloat(5, 0f)
        val max = typedArray.getFloat(4, 100f)
        val defaultProgress = typedArray.getFloat(1, 0f)
        // Store progress as a fraction of the min..max range
        this.progress = (defaultProgress - min) / (max - min)
        // In the layout editor the bar shows a static, half-filled state instead of animating.
        if (isInEditMode) {
            indeterminate = false
            this.progress = 0.5f
        }

        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        background?.draw(canvas)

        if (indeterminate) {
            val fraction = fraction
            val value1 = maxX
            val value2 = minX

            // With width 100 the range is -25 to 125. At fraction 0.5 the start is -25 + 150·0.125
            // = -6.25, and the end, using 2f − f³ = 0.875, is 106.25; both are clamped to 0..100.
            // At fraction 1 both ends reach 125, so the segment collapses at the right edge.
            val fraction3 = fraction * fraction * fraction
            val framePosition1 = ((value1 - value2) * fraction3 + value2).toInt()

            val distance = fraction - (fraction3)
            val fraction4 = fraction + distance
            val framePosition2 = ((value1 - value2) * fraction4 + value2).toInt()

            val actualMin = MathUtils.clamp(framePosition1, 0, getWidth())
            val actualMax = MathUtils.clamp(framePosition2, 0, getWidth())
            progressDrawable?.setBounds(actualMin, 0, actualMax, getHeight())
        } else {
            val progress = progress
            // progress is already a 0..1 fraction, so the fill runs from the left edge across that
            // share of the width.
            val progressEnd = (getWidth() * progress).toInt()
            progressDrawable?.setBounds(0, 0, progressEnd, getHeight())
        }
        progressDrawable?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Zero sizes are ignored, so the cached bounds and the sweep range keep their last real
        // values.
        if (w <= 0 || h <= 0) {
            return
        }

        if (width != w || height != h) {
            width = w
            height = h
            background?.setBounds(0, 0, w, h)

            // Indeterminate segment travels from a quarter width before the start to a quarter width past the end
            minX = -0.25f * width
            maxX = 1.25f * width
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        val animator = indeterminateAnimator

        if (isVisible) {
            if (indeterminate) {
                animator.start()
            }
        } else {
            animator.cancel()
        }
    }

    companion object {
        fun onProgressUpdate(progressbar: OptimizedProgressbar, animator: ValueAnimator) {
            val progress = animator.animatedValue as Float
            progressbar.progress = progress
            progressbar.invalidate()
        }

        fun onIndeterminateUpdate(progressbar: OptimizedProgressbar, animator: ValueAnimator) {
            progressbar.fraction = animator.animatedFraction
            progressbar.invalidate()
        }
    }
}
