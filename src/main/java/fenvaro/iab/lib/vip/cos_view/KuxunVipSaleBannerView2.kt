/*
 * Drives a sale banner inflated from kuxun_vip_sale_banner_view_2 from the UiState values its base
 * class collects. render picks the icons and shows either the title or a live countdown. For an
 * active CountdownState with an end time, a lifecycle-scoped coroutine fades the countdown in,
 * waits until endTime, then renders a copy with isActive false. That makes the else path stop the
 * countdown and fade the title back. render writes inTv and outTv, and fadeAnimator's listener
 * reads them on every frame.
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

class KuxunVipSaleBannerView2 : KuxunVipSaleBaseView {

    /**
     * Holds only the pending end-time job. Each render replaces it, so only the newest state's
     * timer can fire.
     */
    private var collectJob3: Job? = null

    // 文字与倒计时之间的上移淡入淡出切换动画
    private val fadeAnimator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 450
            // Over 450 ms, outTv moves from 0 to minus its height with alpha 1 to 0, and inTv from
            // plus its height to 0 with alpha 0 to 1. A 60 px view a quarter of the way through
            // sits at -15 and +45, with alpha 0.75 and 0.25.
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
     * These are assigned only inside render, always as a pair right before fadeAnimator.start().
     */
    private lateinit var inTv: View
    private lateinit var outTv: View

    /**
     * Inflates into this FrameLayout and hides icons 2 and 3, the no-countdown look, until the
     * first render.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_banner_view_2, this)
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
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_banner_view_2, this)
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
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_banner_view_2, this)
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
        // Cancel before anything else, so a superseded state's timer cannot later call render with
        // its stale copy.
        collectJob3?.cancel(null)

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
                    // The countdown starts at endTime minus now in ms, so an endTime 5 000 ms away
                    // starts it at 5 000. If findViewTreeLifecycleOwner returns null, collectJob3
                    // becomes null and there is no fade-in or automatic ending.
                    countdownView.startCountdown(endTime - System.currentTimeMillis())
                    collectJob3 = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                        // Title out, countdown in; at the end time the sale's ended state fades back
                        // to the title.
                        inTv = countdownView
                        outTv = textView
                        fadeAnimator.start()
                        // The clock is read again after the fade starts. A non-positive result
                        // makes delay return at once.
                        delay(endTime - System.currentTimeMillis())
                        // This reentrant call cancels collectJob3, the running coroutine, yet
                        // still completes because render never suspends.
                        render(state.copy(isActive = false))
                    }
                } else {
                    // This branch is also taken for an active state whose endTime is null.
                    countdownView.stopCountdown()
                    inTv = textView
                    outTv = countdownView
                    fadeAnimator.start()
                }
            }
            else -> {
                iconView1.isVisible = true
                iconView2.isVisible = false
                iconView3.isVisible = false
                countdownView.stopCountdown()
                // Avoids reading inTv before any assignment, and skips the fade when the title is
                // already the incoming view.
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
        // Stops the end-time timer and any running slide, after the base class has stopped
        // collecting.
        collectJob3?.cancel(null)
        fadeAnimator.cancel()
    }
}
