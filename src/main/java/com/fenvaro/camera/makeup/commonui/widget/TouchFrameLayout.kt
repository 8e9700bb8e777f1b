/*
 * A FrameLayout that passes every touch event on to the standard dispatch. Its onTouchListener
 * property always reads null and keeps nothing that is assigned to it.
 */
package com.fenvaro.camera.makeup.commonui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import listener.TouchEventListener

open class TouchFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var onTouchListener: TouchEventListener?
        get() = null
        set(value) {}

    /**
     * Marked final, so subclasses cannot replace this dispatch path. A null event or any other
     * action reaches super unchanged.
     */
    final override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
        } else if (ev?.action == MotionEvent.ACTION_UP) {
        } else if (ev?.action == MotionEvent.ACTION_CANCEL) {
        }
        return super.dispatchTouchEvent(ev)
    }
}
