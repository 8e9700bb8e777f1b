/*
 * Renders a sale icon whose title text and countdown swap places with a slide-and-fade, following
 * the UiState values its base class collects. A CountdownState shows the second and third icons
 * and the title. When that state is active with an end time, it starts the countdown, fades it in,
 * and schedules a coroutine that re-renders the state as inactive at the end time, fading the
 * title back. Other states hide those two icons and fade the title back if the countdown is
 * showing.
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

class KuxunVipSaleIconView : KuxunVipSaleBaseView {
    /**
     * Holds the pending end-time coroutine. render cancels it before anything else, and so does
     * onDetachedFromWindow.
     */
    private var collectJob5: Job? = null

    // 文字与倒计时之间的上移淡入淡出切换动画
    private val fadeAnimator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 450
            // For a 32 px view a quarter of the way through, outgoingView sits at -8 with alpha
            // 0.75, and incomingView at +24 with alpha 0.25.
            addUpdateListener {
                val progress = it.animatedFraction
                outgoingView.apply {
                    translationY = -height * progress
                    alpha = 1 - progress
                }
                incomingView.apply {
                    translationY = height * (1 - progress)
                    alpha = progress
                }
            }
        }

    /**
     * Every constructor sets both to the title-showing pair: text incoming at alpha 1, countdown
     * outgoing at alpha 0. So render can compare incomingView without an initialization check.
     */
    private var outgoingView: View
    private var incomingView: View


    /**
     * Each constructor inflates kuxun_vip_sale_icon_view into this FrameLayout, hides icons 2 and
     * 3, and sets starting alphas that match incomingView and outgoingView.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_icon_view, this)
        val iconView4: ImageView = findViewById(R.id.kuxunVipSale_iconView_4)
        val iconView5: ImageView = findViewById(R.id.kuxunVipSale_iconView_5)
        val iconView2: ImageView = findViewById(R.id.kuxunVipSale_iconView_2)
        val iconView3: View = findViewById(R.id.kuxunVipSale_iconView_3)
        val textView: TextView = findViewById(R.id.kuxunVipSale_textView)
        val countdownView: _CountdownView =
            findViewById(R.id.kuxunVipSale_countdownView)
        iconView2.isVisible = false
        iconView3.isVisible = false
        textView.alpha = 1f
        incomingView = textView
        countdownView.alpha = 0f
        outgoingView = countdownView
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_icon_view, this)
        val iconView4: ImageView = findViewById(R.id.kuxunVipSale_iconView_4)
        val iconView5: ImageView = findViewById(R.id.kuxunVipSale_iconView_5)
        val iconView2: ImageView = findViewById(R.id.kuxunVipSale_iconView_2)
        val iconView3: View = findViewById(R.id.kuxunVipSale_iconView_3)
        val textView: TextView = findViewById(R.id.kuxunVipSale_textView)
        val countdownView: _CountdownView =
            findViewById(R.id.kuxunVipSale_countdownView)
        iconView2.isVisible = false
        iconView3.isVisible = false
        textView.alpha = 1f
        incomingView = textView
        countdownView.alpha = 0f
        outgoingView = countdownView
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.kuxun_vip_sale_icon_view, this)
        val iconView4: ImageView = findViewById(R.id.kuxunVipSale_iconView_4)
        val iconView5: ImageView = findViewById(R.id.kuxunVipSale_iconView_5)
        val iconView2: ImageView = findViewById(R.id.kuxunVipSale_iconView_2)
        val iconView3: View = findViewById(R.id.kuxunVipSale_iconView_3)
        val textView: TextView = findViewById(R.id.kuxunVipSale_textView)
        val countdownView: _CountdownView =
            findViewById(R.id.kuxunVipSale_countdownView)
        iconView2.isVisible = false
        iconView3.isVisible = false
        textView.alpha = 1f
        incomingView = textView
        countdownView.alpha = 0f
        outgoingView = countdownView
    }

    override fun render(state: UiState?) {
        // A stale timer must not re-render an old state. When the timer itself calls render, this
        // cancels its own coroutine, which still finishes because render never suspends.
        collectJob5?.cancel(null)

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
                iconView2.isVisible = true
                iconView3.isVisible = true
                textView.text = title
                if (isActive && endTime != null) {
                    // The countdown starts from endTime minus now, so 30 000 ms left starts it at
                    // 30 000. A null lifecycle owner means no coroutine, so there is no fade-in
                    // and no automatic ending.
                    countdownView.startCountdown(endTime - System.currentTimeMillis())
                    collectJob5 = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                        // Title out, countdown in; at the end time the sale's ended state fades back
                        // to the title.
                        incomingView = countdownView
                        outgoingView = textView
                        fadeAnimator.start()
                        // A non-positive wait returns at once, so an end time already past ends
                        // immediately.
                        delay(endTime - System.currentTimeMillis())
                        // The inactive copy lands in the else branch of the CountdownState case,
                        // which stops the countdown and fades the title back.
                        render(state.copy(isActive = false))
                    }
                } else {
                    // Taken for an inactive state or a null endTime. It replays the slide even
                    // when the title is already showing.
                    countdownView.stopCountdown()
                    incomingView = textView
                    outgoingView = countdownView
                    fadeAnimator.start()
                }
            }
            else -> {
                // Non-countdown states, null included, hide icons 2 and 3, and no icon is made
                // visible here.
                iconView2.isVisible = false
                iconView3.isVisible = false
                countdownView.stopCountdown()
                // Fade back only when the countdown is the view currently shown.
                if (incomingView === countdownView) {
                    incomingView = textView
                    outgoingView = countdownView
                    fadeAnimator.start()
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // cancel() halts any slide mid-way, leaving both views at the last frame's offset and
        // alpha.
        collectJob5?.cancel(null)
        fadeAnimator.cancel()
    }
}
