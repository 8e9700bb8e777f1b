package views

import android.content.Context
import android.view.View
import android.view.ViewConfiguration

/** What DismissFrameLayout asks of its owner while the user drags it, and what it reports back. */
interface DismissListener {
    /** Whether a vertical drag may move the view (else it scales the image). */
    fun canDrag(): Boolean

    /** Whether a drag may scale the image. */
    fun canScroll(): Boolean

    /** The lowest (most negative) offset a drag may reach. */
    fun minDragOffset(): Float

    fun onScaleChanged(scale: Float)

    fun onOffsetChanged(offset: Float)
}

/**
 * A drag's state in DismissFrameLayout: where it went down and last was, whether it is dragging, its
 * mode (0 none, 1 vertical move, 2 scale, 3 horizontal scroll) and phase (10 back, 11 bottom, 12 top, 13 up).
 */
class DismissGestureHelper(context: Context, val view: () -> View) {
    val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    var lastX = 0f
    var lastY = 0f
    var downX = 0f
    var downY = 0f
    var dragging = false
    var mode = 0
    var phase = 0

    /** Ends the gesture. */
    fun reset() {
        dragging = false
    }
}
