/*
 * Base view for a track of items with one indicator that fades and slides between them. Setting
 * currentItem records start and end values for the indicator's index and alpha, then restarts a
 * single animator. Each frame interpolates both values and calls onIndicatorChanged, so the
 * subclass redraws from indicatorIndex and indicatorAlpha. Changes to the item count reach the
 * subclass through onCountChanged.
 */
package fenvaro.weather.lib.ui.checkbox

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

abstract class OptimizedRadioTrackView : View {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    var count: Int = 2
        private set

    abstract fun onCountChanged()

    abstract fun onIndicatorChanged()

    fun setItemCount(count: Int) {
        if (this.count != count) {
            this.count = count
            this.onCountChanged()
        }
    }

    var currentItem = -1
        set(value) {
            if (field != value) {
                field = value
                // Cancelling leaves indicatorIndex and indicatorAlpha at their last frame, so the
                // new animation starts from wherever the old one stopped.
                animator.cancel()

                val isValid = value in 0 until count
                // Any index outside 0 until count is invalid, and an invalid index with the
                // indicator already hidden starts no animation.
                if (isValid || indicatorAlpha != 0f) {
                    val prevAlpha = indicatorAlpha
                    startAlpha = prevAlpha
                    endAlpha = if (isValid) 1f else 0f

                    // Fade out in place, fade in at the new index, or slide when already visible
                    if (!isValid) {
                        val indicatorIndex = this.indicatorIndex
                        this.startIndex = indicatorIndex
                        this.endIndex = indicatorIndex
                    } else if (prevAlpha == 0f) {
                        val newValue = value.toFloat()
                        this.startIndex = newValue
                        this.endIndex = newValue
                    } else {
                        this.startIndex = indicatorIndex
                        this.endIndex = value.toFloat()
                    }

                    animator.start()
                }
            }
        }

    var indicatorIndex: Float = -1f
        private set
    var indicatorAlpha: Float = 0f
        private set

    private var startIndex: Float = -1f
    private var endIndex: Float = -1f

    private var startAlpha: Float = 0f
    private var endAlpha: Float = 0f

    init {
        animator.addUpdateListener { updateIndicator(this, animator) }
    }

    private fun updateIndicator(view: OptimizedRadioTrackView, animator: ValueAnimator) {
        val startIndex = view.startIndex
        val deltaIndex = (view.endIndex - startIndex)
        view.indicatorIndex = startIndex + deltaIndex * animator.animatedFraction

        val startAlpha = view.startAlpha
        val deltaAlpha = view.endAlpha - startAlpha
        view.indicatorAlpha = startAlpha + deltaAlpha * animator.animatedFraction

        view.onIndicatorChanged()
    }

}
