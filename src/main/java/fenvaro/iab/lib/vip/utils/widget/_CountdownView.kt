/*
 * Displays a remaining time that counts down once per second through a CountDownTimer, rounding
 * each value up to whole seconds. Starting again cancels the previous timer, and leaving the
 * window stops it.
 */
package fenvaro.iab.lib.vip.utils.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import java.util.Locale

/** Shows the time left as HH:MM:SS, ticking each second down to 00:00:00. */
class _CountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var timer: CountDownTimer? = null

    fun startCountdown(millis: Long) {
        timer?.cancel()
        show(millis)
        // A negative start counts as zero, so the timer finishes at once and the view shows
        // 00:00:00.
        timer = object : CountDownTimer(millis.coerceAtLeast(0L), 1000L) {
            override fun onTick(millisUntilFinished: Long) = show(millisUntilFinished)

            override fun onFinish() = show(0L)
        }.start()
    }

    fun stopCountdown() {
        timer?.cancel()
        timer = null
    }

    private fun show(millis: Long) {
        // Rounds up: 1500 ms shows 00:00:02 and only 0 shows zero, while 3661000 ms becomes
        // 01:01:01. Hours are not wrapped at 24.
        val seconds = (millis.coerceAtLeast(0L) + 999L) / 1000L
        text = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopCountdown()
    }
}
