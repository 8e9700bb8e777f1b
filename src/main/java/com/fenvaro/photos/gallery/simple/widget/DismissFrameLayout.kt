/*
 * Lets a child image be dragged to shrink it, or lets the whole layout be slid upward, and reports
 * progress to an optional DismissListener. onInterceptTouchEvent classifies a gesture once the
 * finger passes the helper's touch slop, and from then on it intercepts. onTouchEvent then acts on
 * helper.mode: mode 3 swallows horizontal moves, mode 2 resizes and moves every AppCompatImageView
 * child, and mode 1 slides the layout through dragBy. Both handlers share the helper's down and
 * last coordinates. The listener's canDrag, canScroll and minDragOffset are read again each time a
 * gesture is classified or scaled, and resetPosition animates the slide back to rest.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import views.DismissGestureHelper
import views.DismissListener

class DismissFrameLayout : FrameLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        helper = DismissGestureHelper(context) { this }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        /**
         * 获取当前的事件
         */
        val action = ev.actionMasked
        // Raw screen coordinates are used, so the deltas do not change when translationY moves the
        // layout under the finger.
        val x = ev.rawX
        val y = ev.rawY
        when (action) {
            // DOWN is not intercepted. It only records the start point that the slop test on later
            // moves measures from.
            MotionEvent.ACTION_DOWN -> {
                helper.lastX = x
                helper.downX = x
                helper.lastY = y
                helper.downY = y

            }
            MotionEvent.ACTION_MOVE -> {
                // Classification happens once per gesture. The distance since DOWN must exceed
                // touchSlop along the dominant axis. A move within slop, or one with equal
                // components, leaves dragging false and the event goes on to the children.
                if (!helper.dragging) {
                    // 判断手势
                    val disX = x - helper.downX
                    val disY = y - helper.downY
                    val absDisX = Math.abs(disX)
                    val absDisY = Math.abs(disY)
                    val touchSlop = helper.touchSlop
                    if (absDisX > touchSlop && absDisX > absDisY) {
                        // 向左右滑动
                        helper.dragging = true
                        helper.mode = 3
                    } else if (absDisY > touchSlop && absDisY > absDisX) {
                        // 向上下滑动
                        helper.dragging = true
                        // canDrag starts false and is only refreshed here from the listener.
                        // Without a listener, every vertical gesture therefore becomes mode 2.
                        dismissListener?.let { dismissListener ->
                            canDrag = dismissListener.canDrag()
                        }
                        // A downward move from idle, or any vertical move with dragging disabled,
                        // selects scaling. Only an upward move with canDrag true slides the
                        // layout.
                        if (!canDrag || (disY > 0 && helper.mode == 0)) {
                            // 不支持上下滑动
                            // 正在做缩放的时候不执行移动
                            helper.mode = 2
                        } else {
                            // 获取移动的距离
                            val distance = y - helper.lastY
                            dismissListener?.let { dismissListener ->
                                // 获取最小值
                                minDragOffset = dismissListener.minDragOffset()
                            }
                            // lastY still holds the DOWN point here, so the whole distance already
                            // travelled past the slop is applied at once.
                            dragBy(distance)
                            helper.mode = 1
                        }
                        // Both reference points are reset to the classification point, so
                        // onTouchEvent's deltas and mode 2's scrollY count from here and not from
                        // the original DOWN.
                        helper.lastX = x
                        helper.downX = x
                        helper.lastY = y
                        helper.downY = y
                    }
                }
            }
            // Returning false lets UP or CANCEL reach the child that was handling the gesture, so
            // a plain tap still works.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                helper.reset()
                return false
            }
        }
        // 进入拖动状态后拦截事件
        return helper.dragging
    }

    /**
     * Works on deltas since the previous event, unlike the interception test, which measures from
     * DOWN. Every path returns true, so once this layout receives a gesture it keeps all of it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // true 表示消费当前事件
        val result = true
        val action = event.actionMasked
        val x = event.rawX
        val y = event.rawY
        val helper = helper
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                helper.lastX = x
                helper.downX = x
                helper.lastY = y
                helper.downY = y
            }
            MotionEvent.ACTION_MOVE -> {
                // lastX and lastY are advanced before the mode switch, so each branch sees only
                // this event's movement.
                val disX = x - helper.lastX
                val disY = y - helper.lastY
                helper.lastX = x
                helper.lastY = y
                if (helper.dragging) {
                    when (helper.mode) {
                        3 -> {
                            return true
                        }
                        2 -> {
                            // scrollY is the total vertical travel since the reference point, and
                            // only its sign decides whether the image shrinks. The per-event disY
                            // decides by how much.
                            val scrollY = y - helper.downY
                            dismissListener?.let { dismissListener ->
                                canScroll = dismissListener.canScroll()

                            }
                            // With canScroll false the move is still consumed, but nothing
                            // changes.
                            if (canScroll) {
                                val childCount = this.childCount
                                if (childCount > 0) {
                                    for (index in 0 until childCount) {
                                        getChildAt(index)!!.let { childView ->
                                            if (childView is AppCompatImageView) {
                                                val lm: ViewGroup.MarginLayoutParams = childView.layoutParams as ViewGroup.MarginLayoutParams
                                                // MATCH_PARENT and WRAP_CONTENT are negative values.
                                                // When both sides are unresolved they are replaced
                                                // by the measured size, so the later arithmetic
                                                // works in real pixels.
                                                if (lm.width <= 0 && lm.height <= 0) {
                                                    lm.width = childView.width
                                                    lm.height = childView.height
                                                }
                                                // originHeight at 0 or below marks the first scaled
                                                // move. The size and margins captured then stay
                                                // fixed, since nothing in this class resets them.
                                                if (originHeight <= 0) {
                                                    originHeight = childView.height
                                                    originWidth = childView.width
                                                    originLeft = lm.leftMargin
                                                    originTop = lm.topMargin
                                                }
                                                // This local ratio of this event's move to the
                                                // layout height shadows the dragScale field.
                                                // Example: a layout 2000 px tall, disY 20 and an
                                                // origin of 1000 x 800 give a ratio of 0.01 and
                                                // offsets of 10 and 8.
                                                val dragScale = (disY / this.height)
                                                val widthScaleOffset = (this.originWidth * dragScale).toInt()
                                                val heightScaleOffset = (this.originHeight * dragScale).toInt()
                                                // Below the start point the image loses those
                                                // offsets. An upward move there makes the offsets
                                                // negative, so the image grows back.
                                                if (scrollY > 0) {
                                                    lm.width = lm.width - widthScaleOffset
                                                    lm.height = lm.height - heightScaleOffset
                                                }
                                                // The margins follow the finger and add half the
                                                // size change, so the image shrinks around its
                                                // center. With the numbers above and disX 0,
                                                // leftMargin gains 5 and topMargin gains 24.
                                                lm.leftMargin = lm.leftMargin + disX.toInt() + widthScaleOffset / 2
                                                lm.topMargin = lm.topMargin + disY.toInt() + heightScaleOffset / 2

                                                // The box just applied is copied into the public
                                                // image fields.
                                                imageWidth = lm.width
                                                imageHeight = lm.height
                                                imageLeft = lm.leftMargin
                                                imageTop = lm.topMargin

                                                // Assigning layoutParams again makes the view
                                                // request a new layout with the changed size and
                                                // margins.
                                                childView.layoutParams = lm

                                            }

                                        }
                                    }
                                    // The field gets the overall ratio instead: 500 px of travel
                                    // in a 2000 px layout reports 0.25. It is only updated when
                                    // there is at least one child.
                                    dragScale = (scrollY / this.height)
                                    dismissListener?.let { dismissListener ->
                                        dismissListener.onScaleChanged(dragScale)
                                    }
                                }
                                return true
                            }
                            return true
                        }
                        1 -> {
                            // Mode 1 slides by this event's delta alone.
                            dragBy(disY)
                        }
                    }
                } else { // 判断手势

                    // This runs when the layout handles the gesture without having intercepted it.
                    // Unlike interception, the slop test here uses only the move since the
                    // previous event, so a single move must exceed touchSlop.
                    val absDisX = Math.abs(disX)
                    val absDisY = Math.abs(disY)
                    val touchSlop = helper.touchSlop
                    when {
                        absDisX > touchSlop && absDisX > absDisY -> {
                            // 向左右滑动
                            helper.dragging = true
                            helper.mode = 3
                            return true
                        }
                        absDisY > touchSlop && absDisY > absDisX -> {
                            // 向上下滑动
                            helper.dragging = true
                            dismissListener?.let { dismissListener ->
                                canDrag = dismissListener.canDrag()
                            }
                            if (!canDrag || (disY > 0 && helper.mode == 0)) {
                                // 不支持上下滑动
                                // 正在做缩放的时候不执行移动
                                helper.mode = 2
                            } else {
                                // 获取移动的距离
                                val distance = disY
                                dismissListener?.let { dismissListener ->
                                    // 获取最小值
                                    minDragOffset = dismissListener.minDragOffset()
                                }
                                dragBy(distance)
                                helper.mode = 1
                            }


                            helper.lastX = x
                            helper.downX = x
                            helper.lastY = y
                            helper.downY = y
                        }
                    }
                    return result

                }

            }
            // No snap-back starts here. translationY and dragOffset stay where the drag left them
            // until resetPosition runs.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                helper.reset()
                return true
            }
            else -> {
                return true
            }
        }
        return result
    }

    /**
     * Adds distance to dragOffset and clamps a sum below minDragOffset to it (phase 11). Any sum
     * at or above 0 puts the offset, the translation and the report back to 0 (phase 12);
     * otherwise the phase is 13. Example: minDragOffset -600, dragOffset -550, distance -100 gives
     * a sum of -650, clamped to -600. The step becomes -50, translationY changes by -25 and the
     * listener gets -900. With the default minDragOffset of 0, every negative sum ends at 0, so
     * the layout cannot slide.
     */
    fun dragBy(distance: Float) {
        var tempDis = distance
        var offset = dragOffset + tempDis
        if (offset < (minDragOffset)) {
            // 当前已经到了最下面了
            tempDis = ((minDragOffset) - dragOffset)
            helper.phase = 11
            offset = (minDragOffset)
        } else {
            helper.phase = 13

        }
        if (offset >= 0) {
            // 已经到了最顶端
            dragOffset = 0f
            translationY = 0f
            dismissListener?.let { dismissListener ->
                dismissListener.onOffsetChanged(0f)
            }
            helper.phase = 12
        } else {
            // 移动到目标位置
            dragOffset += tempDis
            // translationY gains half of each step, so it stays at half of dragOffset as long as
            // nothing else sets it.
            translationY = translationY + tempDis / (1 + 1)

            dismissListener?.let { dismissListener ->
                dismissListener.onOffsetChanged(offset * 1.5f)
            }
        }
    }


    /**
     * Animates from the current dragOffset to 0 over 500 ms and maps each value the same way
     * dragBy does, so the view and the listener retrace the drag. dragOffset keeps its old value
     * until onAnimationEnd. Mode and phase change to 0 and 10 as soon as the call is made.
     */
    fun resetPosition() {
        val original = 0f
        // 初始化动画
        val animator = ValueAnimator.ofFloat(dragOffset, original)
        // 设置播放样式
        animator.setInterpolator(DecelerateInterpolator())
        // 播放的周期时长
        animator.setDuration(500)
        // 设置动画更新的监听
        animator.addUpdateListener {
            // The view follows the offset back at the drag's half speed.
            val value = it.animatedValue as Float
            translationY = value / 2
            dismissListener?.onOffsetChanged(value * 1.5f)
        }
        // 设置监听器
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dragOffset = 0f
            }
        })
        // 开始动画
        animator.start()

        helper.mode = 0
        helper.phase = 10
    }


    /**
     * Dismiss手势处理帮助类
     * mode: 0 无, 1 上下平移, 2 缩放, 3 左右滚动
     * phase: 10 回弹, 11 到达最下面, 12 回到顶端, 13 向上移动
     */
    val helper: DismissGestureHelper

    /**
     * 最小滚动的offset数值
     */
    var minDragOffset = 0f

    /**
     * 是否支持拖动缩放，默认支持
     */
    private var canScroll: Boolean = true
    private var canDrag: Boolean = false
    /**
     * The accumulated slide distance, 0 at rest and negative when slid up. Only dragBy and
     * resetPosition write it.
     */
    private var dragOffset = 0f
    /**
     * Holds the total ratio last sent to onScaleChanged, not the per-event local of the same name.
     */
    var dragScale = 0f //图片缩放大小

    //最原始的宽高，不会改变
    var originHeight = 0 //原始高度
    var originWidth = 0 //原始宽度
    var imageHeight = 0
    var imageWidth = 0
    var imageLeft = 0
    var imageTop = 0
    //左顶部边距
    var originLeft = 0 //原始距左边距
    var originTop = 0 //原始距顶部距离

    /**
     * Passing null stops all callbacks, and canDrag, canScroll and minDragOffset then keep their
     * last values.
     */
    fun setDismissListener(dismissListener: DismissListener?) {
        this.dismissListener = dismissListener
    }

    /**
     * 当前的dismiss状态监听
     */
    private var dismissListener: DismissListener? = null

}
