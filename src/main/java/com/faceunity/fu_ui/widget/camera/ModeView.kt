/*
 * Horizontal scroll view whose flings travel less far than the platform default.
 */
package com.faceunity.fu_ui.widget.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.OverScroller

class ModeView(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs) {
    private val scroller = OverScroller(context)

    // Flings at a fifth of the requested velocity.
    override fun fling(velocityX: Int) {
        // Integer division truncates toward zero, so 12 becomes 2 and -7 becomes -1.
        val finalVelocityX = velocityX / 5
        super.fling(finalVelocityX)
    }
}
