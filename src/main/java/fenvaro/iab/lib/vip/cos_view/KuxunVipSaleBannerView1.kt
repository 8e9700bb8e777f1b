/*
 * Renders a sale banner from each UiState its base class collects. A CountdownState shows the
 * second and third icons with a title, and anything else shows only the first icon. An active
 * CountdownState with an end time starts the countdown and slides it in over the title. It also
 * arms a coroutine that re-renders the same state as inactive once the end time passes, which
 * slides the title back. render and the animator listener share inTv and outTv, and both must be
 * set before each start.
 */
package fenvaro.iab.lib.vip.cos_view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import fenvaro.iab.lib.vip.R
import fenvaro.iab.lib.vip.utils.widget._CountdownView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import salestate.CountdownState
import salestate.UiState

class KuxunVipSaleBannerView1 : KuxunVipSaleBaseView {

    /**
     * Holds the end-time coroutine of the latest active state. render cancels it first, so an
     * older state can never flip a newer one to ended.
     */
    private var collectJob2: Job? = null

    // 文字与倒计时之间的上移淡入淡出切换动画
    private val fadeAnimator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 450
            // As p goes from 0 to 1, outTv rises by its own height and fades out, while inTv rises
            // from one height below into place. For a height of 40 px at p = 0.5, they sit at -20
            // and +20, each with alpha 0.5.
            addUpdateListener {
                val progress = it.animatedFraction
                outTv.apply {
                    translationY = -height * progress
                    alpha = 1 - progress
                }
                inTv.apply {
                    translationY = height * (1 - progress)
                    alpha = progress
                }
            }
        }

    /**
     * The listener reads both fields, so fadeAnimator may only start after render has assigned
     * them.
     */
    private lateinit var inTv: View
    private lateinit var outTv: View

    /**
     * Each constructor inflates the layout into this FrameLayout and hides icons 2 and 3, so the
     * banner keeps its no-countdown look until the first render.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_banner_view_1, this)
        val iconView1: ImageView = findViewById(R.id.kuxunVipSale_iconView_1)
        val iconView2: ImageView = findViewById(R.id.kuxunVipSale_iconView_2)
        val iconView3: View = findViewById(R.id.kuxunVipSale_iconView_3)
        val textView: TextView = findViewById(R.id.kuxunVipSale_textView)
        val countdownView: _CountdownView =
            findViewById(R.id.kuxunVipSale_countdownView)
        iconView3.isVisible = false
        iconView2.isVisible = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_banner_view_1, this)
        val iconView1: ImageView = findViewById(R.id.kuxunVipSale_iconView_1)
        val iconView2: ImageView = findViewById(R.id.kuxunVipSale_iconView_2)
        val iconView3: View = findViewById(R.id.kuxunVipSale_iconView_3)
        val textView: TextView = findViewById(R.id.kuxunVipSale_textView)
        val countdownView: _CountdownView =
            findViewById(R.id.kuxunVipSale_countdownView)

        iconView3.isVisible = false
        iconView2.isVisible = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_banner_view_1, this)
        val iconView1: ImageView = findViewById(R.id.kuxunVipSale_iconView_1)
        val iconView2: ImageView = findViewById(R.id.kuxunVipSale_iconView_2)
        val iconView3: View = findViewById(R.id.kuxunVipSale_iconView_3)
        val textView: TextView = findViewById(R.id.kuxunVipSale_textView)
        val countdownView: _CountdownView =
            findViewById(R.id.kuxunVipSale_countdownView)

        iconView3.isVisible = false
        iconView2.isVisible = false
    }

    override fun render(state: UiState?) {
        // When the end-time coroutine calls render, this cancels that same coroutine, but nothing
        // below suspends, so the call still completes.
        collectJob2?.cancel(null)

        val iconView1: ImageView = findViewById(R.id.kuxunVipSale_iconView_1)
        val iconView2: ImageView = findViewById(R.id.kuxunVipSale_iconView_2)
        val iconView3: View = findViewById(R.id.kuxunVipSale_iconView_3)
        val textView: TextView = findViewById(R.id.kuxunVipSale_textView)
        val countdownView: _CountdownView =
            findViewById(R.id.kuxunVipSale_countdownView)

        when (state) {
            is CountdownState -> {
                val title = state.title
                val isActive = state.isActive
                val endTime = state.endTime
                iconView1.isVisible = false
                iconView2.isVisible = true
                iconView3.isVisible = true
                textView.text = title
                if (isActive && endTime != null) {
                    // The countdown gets the remaining milliseconds: an endTime 90 000 ms after
                    // now gives 90 000. With no view-tree lifecycle owner nothing is launched, so
                    // the countdown runs but neither fades in nor ends on its own.
                    countdownView.startCountdown(endTime - System.currentTimeMillis())
                    // 每个倒计时独立协程
                    collectJob2 = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                        // Title out, countdown in; at the end time the sale's ended state fades back
                        // to the title.
                        inTv = countdownView
                        outTv = textView
                        fadeAnimator.start()
                        // delay returns at once for a non-positive value, so an end time that has
                        // already passed goes straight to the ended state.
                        delay(endTime - System.currentTimeMillis())
                        render(state.copy(isActive = false))
                    }

                } else {
                    // This branch runs even if the title is already showing, and replays its
                    // slide-in.
                    countdownView.stopCountdown()
                    inTv = textView
                    outTv = countdownView
                    fadeAnimator.start()
                }
            }
            else -> {
                // Any state that is not a CountdownState, null included, ends up here.
                iconView1.isVisible = true
                iconView2.isVisible = false
                iconView3.isVisible = false
                countdownView.stopCountdown()
                // Fade back only if the countdown is the view currently shown. The isInitialized
                // check covers a non-countdown state that arrives before inTv was ever set.
                if (::inTv.isInitialized && inTv === countdownView) {
                    inTv = textView
                    outTv = countdownView
                    fadeAnimator.start()
                }
            }
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // cancel() stops the slide where it is, leaving both views at the last frame's offset and
        // alpha.
        collectJob2?.cancel(null)
        fadeAnimator.cancel()
    }

}
