/*
 * Switches a banner inflated from kuxun_vip_sale_banner_view_3 between an icon-only look and a
 * titled countdown, following each UiState handed to render. An active CountdownState with an end
 * time starts the countdown and launches a coroutine that fades it in over the title. At endTime
 * that coroutine re-renders the state as inactive, which stops the countdown and fades the title
 * back. Any other state restores the first icon. The animator listener moves whichever views
 * render last stored in inTv and outTv.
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

class KuxunVipSaleBannerView3 : KuxunVipSaleBaseView {
    /**
     * Only one end-time job exists at a time, because every render cancels it before possibly
     * launching a new one.
     */
    private var collectJob4: Job? = null

    // 文字与倒计时之间的上移淡入淡出切换动画
    private val fadeAnimator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 450
            // For a 50 px view at p = 0.8, outTv sits at -40 with alpha 0.2, and inTv at +10 with
            // alpha 0.8.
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
     * These stay unset until the first CountdownState is rendered, which is why the non-countdown
     * branch checks isInitialized.
     */
    private lateinit var inTv: View
    private lateinit var outTv: View

    /**
     * Inflates the layout and hides icons 2 and 3, so the view starts in the non-countdown look.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_banner_view_3, this)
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
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_banner_view_3, this)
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
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_banner_view_3, this)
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
        // Cancel first, so that only this state's timer, if any, can later call render.
        collectJob4?.cancel(null)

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
                    // An endTime 120 000 ms ahead of now starts the countdown at 120 000. A null
                    // lifecycle owner skips the launch, so the countdown neither fades in nor ends
                    // automatically.
                    countdownView.startCountdown(endTime - System.currentTimeMillis())
                    collectJob4 = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                        // Title out, countdown in; at the end time the sale's ended state fades back
                        // to the title.
                        inTv = countdownView
                        outTv = textView
                        fadeAnimator.start()
                        // The remaining time is recomputed here. A negative value makes delay
                        // return immediately.
                        delay(endTime - System.currentTimeMillis())
                        // The inactive copy keeps title and endTime, so the next render runs the
                        // else branch below. Its own cancel hits this running coroutine, which is
                        // harmless because render does not suspend.
                        render(state.copy(isActive = false))
                    }
                } else {
                    // Reached for an inactive state or a null endTime. It replays the title
                    // slide-in even if the title is already shown.
                    countdownView.stopCountdown()
                    inTv = textView
                    outTv = countdownView
                    fadeAnimator.start()
                }
            }
            else -> {
                // Non-countdown states, null included, show only the first icon.
                iconView1.isVisible = true
                iconView2.isVisible = false
                iconView3.isVisible = false
                countdownView.stopCountdown()
                // Fade back only if the countdown is the incoming view. Without the isInitialized
                // check, a first render here would throw.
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
        // Stops the end-time job and halts any slide mid-way, at the last frame's values.
        collectJob4?.cancel(null)
        fadeAnimator.cancel()
    }

}
