/*
 * Base radio button view that turns its checked flag into a 0..1 progress value, handed to the
 * subclass through setProgress. One shared animator drives the change over 450 ms while the view
 * is attached. When the view is detached, the setter cancels any running animation and pushes 0 or
 * 1 at once.
 */
package fenvaro.weather.lib.ui.checkbox

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

abstract class OptimizedRadioButton : View {

    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    init {
        animator.duration = 450
        // Each frame passes on the animated fraction, so a subclass only draws from the progress
        // it receives.
        animator.addUpdateListener { updateFraction(this, animator) }
    }

    abstract fun setProgress(progress: Float)

    private fun updateFraction(button: OptimizedRadioButton, animator: ValueAnimator) {
        val fraction = animator.animatedFraction

        button.setProgress(fraction)
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var checked: Boolean = false
        set(value) {
            if (value != field) {
                field = value

                if (isAttachedToWindow) {
                    val animator = animator
                    // Checking from rest plays the animation forward. Unchecking, or checking
                    // while a reverse is still running, calls reverse, which turns the animation
                    // around from its current point instead of restarting it.
                    if (value && !animator.isRunning) {
                        animator.start()
                    } else {
                        animator.reverse()
                    }
                } else {
                    // Not attached: jump straight to the final state
                    if (animator.isRunning) {
                        animator.cancel()
                    }

                    setProgress(if (value) 1f else 0f)
                }
            }
        }

}
