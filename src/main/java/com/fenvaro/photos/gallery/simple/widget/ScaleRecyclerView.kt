/*
 * Turns pinch gestures on a RecyclerView into discrete span changes reported to a ScaleListener,
 * and blocks scrolling and parent interception while the pinch lasts. onTouch is registered on the
 * view itself. It counts pointers and clears the gesture state on the final up or cancel.
 * onTouchEvent feeds every event to the ScaleGestureDetector and lets RecyclerView scroll only
 * when one pointer is down and no pinch is active. beginScaleGesture sets the shared gestureActive
 * flag, and change animations on the item animator are enabled only between onScaleBegin and
 * onScaleEnd.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenvaro.photos.gallery.simple.ui.media.MediaLayoutManager
import scale.ScaleListener

class ScaleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr),
    ScaleGestureDetector.OnScaleGestureListener,
    View.OnTouchListener {

    companion object {
        const val DEFAULT_STATE = 0
    }

    private val scaleDetector: ScaleGestureDetector

    /**
     * Number of fingers currently down, as counted by onTouch; two or more keeps events away from
     * RecyclerView scrolling.
     */
    private var pointerCount = DEFAULT_STATE
    private var gestureActive = false
    /**
     * Time in ms of the last span change, used to keep span changes at least 500 ms apart.
     */
    private var lastScaleTime = 0L

    var onScaleListener: ScaleListener? = null

    init {
        setOnTouchListener(this)
        if (itemAnimator is DefaultItemAnimator) (itemAnimator as DefaultItemAnimator).supportsChangeAnimations =
            false
        if (itemAnimator is SimpleItemAnimator) (itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        scaleDetector = ScaleGestureDetector(context, this)
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        beginScaleGesture()
        // scaleFactor is measured from the last consumed event, so returning false lets small
        // steps build up: a pinch at 1.2 returns false and keeps growing until it reaches 1.4.
        // Returning true inside the cooldown consumes the step without changing the span.
        if (detector.scaleFactor >= 1.4) {
            if (System.currentTimeMillis() - lastScaleTime > 500) {
                lastScaleTime = System.currentTimeMillis()
                onScaleListener?.spanAdd()
            }
            return true
        } else if (detector.scaleFactor <= 0.7) {
            if (System.currentTimeMillis() - lastScaleTime > 500) {
                lastScaleTime = System.currentTimeMillis()
                onScaleListener?.spanReduce()
            }
            return true
        }
        return false
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        if (itemAnimator is DefaultItemAnimator) (itemAnimator as DefaultItemAnimator).supportsChangeAnimations =
            true
        if (itemAnimator is SimpleItemAnimator) (itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            true
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        if (itemAnimator is DefaultItemAnimator) (itemAnimator as DefaultItemAnimator).supportsChangeAnimations =
            false
        if (itemAnimator is SimpleItemAnimator) (itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event!!.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                pointerCount = 1
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerCount++
                beginScaleGesture()
                // Returning true consumes this event, so the view's onTouchEvent is not called for
                // the extra pointer's down.
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                pointerCount--
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lift of the last finger, or a cancelled stream, ends the gesture; the reset is posted to run after this
                // event is handled.
                pointerCount = 0
                gestureActive = false
                post {
                    if (layoutManager is MediaLayoutManager) (layoutManager as MediaLayoutManager).canScroll = true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val scaleDetector = scaleDetector
        scaleDetector.onTouchEvent(e)
        // 仅在单指且没有缩放手势时才交给RecyclerView处理
        if (pointerCount < 2 && !scaleDetector.isInProgress && !gestureActive) {
            return super.onTouchEvent(e)
        }
        return true
    }

    fun beginScaleGesture() {
        // Stops ancestor views from intercepting the rest of this gesture's events.
        parent.requestDisallowInterceptTouchEvent(true)
        if (layoutManager is MediaLayoutManager) (layoutManager as MediaLayoutManager).canScroll = false
        gestureActive = true
    }
}
