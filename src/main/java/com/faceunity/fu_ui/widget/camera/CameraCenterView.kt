/*
 * Hosts the camera's record button, timer and surrounding panels, with the layout inflated off the
 * main thread. The binding exists only after the inflate callback runs, and setup then waits for a
 * root with non-zero height. If pendingInit is set by then, the record listener is attached, and
 * viewMode's record-state and progress flows drive start, pause, reset and the timer text.
 * showRecordLayout and showNormalLayout swap the panels and set recording, which blocks
 * startRecord. applyColors tints the labels and timer for two colour modes.
 */
package com.faceunity.fu_ui.widget.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import beauty.camera.sticker.photoeditor.R
import com.faceunity.fu_ui.view.CameraViewMode
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.lifecycle.ViewTreeLifecycleOwner
import databinding.CameraCenterBinding
import kotlinx.coroutines.launch

class CameraCenterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Set by showRecordLayout and cleared by showNormalLayout. While it is true, startRecord does
     * nothing.
     */
    var recording = false
    /**
     * Must be assigned before onGlobalLayout runs with pendingInit set, or reading it throws.
     */
    lateinit var onRecordListener: RecordListener
    var pendingInit = false
    var viewMode: CameraViewMode? = null
    var laidOut = false
    lateinit var binding: CameraCenterBinding

    init {
        // Binding and the layout listener are set only here, so any method that touches binding
        // before inflation finishes throws on the uninitialized lateinit.
        val callback = AsyncLayoutInflater.OnInflateFinishedListener { view, _, _ ->
            addView(view)
            binding = CameraCenterBinding.bind(view)
            viewTreeObserver.addOnGlobalLayoutListener(this)
        }
        AsyncLayoutInflater(context).inflate(R.layout.layout_camera_center, this, callback)
    }

    override fun onGlobalLayout() {
        if (binding.root.height != 0) {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            laidOut = true
            if (pendingInit) {
                binding.recordButton.setOnRecordListener(onRecordListener)
                observeViewModel()
            }
        }
    }

    /**
     * Moves the record button down by the dimension and scales it to 70%, calling onEnd when the
     * animation ends. expandRecordButton returns it to 0 and full size.
     */
    fun shrinkRecordButton(
        duration: Long,
        onEnd: () -> Unit
    ) {
        clearAnimation()
        val translation = resources.getDimension(R.dimen.camera_center_mode_translation_y)
        binding.recordButton.animate()
            .translationY(translation)
            .scaleX(0.7f)
            .scaleY(0.7f)
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() { override fun onAnimationEnd(animation: Animator) = onEnd() })
            .start()
    }

    fun expandRecordButton(
        duration: Long,
        onEnd: () -> Unit
    ) {
        clearAnimation()
        binding.recordButton.animate()
            .translationY(0f)
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() { override fun onAnimationEnd(animation: Animator) = onEnd() })
            .start()
    }

    /**
     * Each flow is collected while the lifecycle is at least STARTED. With a null viewMode the
     * block ends at once and runs again on the next start. Record states other than the three
     * listed are ignored.
     */
    fun observeViewModel() {
        ViewTreeLifecycleOwner.get(this)?.run {
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED){
                    viewMode?.recordState?.collect {
                        when (it) {
                            CameraViewMode.RECORD_STATE_START -> startRecord()
                            CameraViewMode.RECORD_STATE_PAUSE -> pauseRecord()
                            CameraViewMode.RECORD_STATE_RESET -> resetRecord()
                        }
                    }
                }
            }
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED){
                    viewMode?.recordProgress?.collect {
                        setRecordProgress(it)
                    }
                }
            }
        }
    }

    fun startRecord() {
        if (recording.not() && laidOut) {
            // State 1 is handled in place: pending progress messages are dropped, the progress
            // colour is set and the listener's onStart is called. Any other state goes through
            // startRecording.
            if (binding.recordButton.state == 1) {
                binding.recordButton.progressHandler.removeCallbacksAndMessages(null)
                binding.recordButton.progressColor = binding.recordButton.resources.getColor(
                    R.color.record_btn_progress, null
                )
                binding.recordButton.listener?.onStart()
                binding.recordButton.invalidate()
            } else {
                binding.recordButton.startRecording()
            }
        }
    }

    fun pauseRecord() {
        // Acts only while paused is set: it clears the flag and calls onPause, which throws if the
        // listener is null. The redraw happens either way.
        if (binding.recordButton.paused) {
            binding.recordButton.paused = false
            binding.recordButton.listener!!.onPause()
        }
        binding.recordButton.invalidate()
    }

    fun resetRecord() {
        // Outside state 1, a reset changes nothing.
        if (binding.recordButton.state == 1) {
            binding.recordButton.progressHandler.removeCallbacksAndMessages(null)
            binding.recordButton.progressColor = binding.recordButton.resources.getColor(
                R.color.theme_pink_color, null
            )
            binding.recordButton.listener?.onEnd()
            binding.recordButton.invalidate()
        }

    }

    fun showRecordLayout() {
        recording = true
        binding.recordPanel.visibility = VISIBLE
        binding.normalPanelA.visibility = GONE
        binding.normalPanelB.visibility = GONE
        binding.normalPanelC.visibility = GONE
        binding.normalPanelD.visibility = GONE
    }

    fun showNormalLayout() {
        recording = false
        binding.recordPanel.visibility = GONE
        binding.normalPanelA.visibility = VISIBLE
        binding.normalPanelB.visibility = VISIBLE
        binding.normalPanelC.visibility = VISIBLE
        binding.normalPanelD.visibility = VISIBLE
    }

    fun setRecordMax(value: Long) {
        binding.recordButton.setMax(value)
    }

    /**
     * Formats milliseconds as HH:MM:SS. For example, 3,725,000 ms gives 3725 s, 62 min and 1 h,
     * which builds "01:" + "02:" + "05" = "01:02:05". Under an hour the text starts with "00:",
     * and 10 or more hours print without padding.
     */
    fun setRecordProgress(value: Long) {
        val millis = value
        val seconds = millis / 1000
        val minutes = seconds / 60
        val hour = minutes / 60
        val timeString = StringBuilder()
        if (hour > 0) {
            if (hour < 10) {
                timeString.append('0')
            }
            timeString.append(hour)
            timeString.append(':')
        } else {
            timeString.append("00:")
        }
        val minute = minutes - hour * 60
        if (minute < 10) {
            timeString.append('0')
        }
        timeString.append(minute)
        timeString.append(':')
        // Seconds left after whole minutes, e.g. 3725 - 62 * 60 = 5.
        val second = seconds - minutes * 60
        if (second < 10) {
            timeString.append('0')
        }
        timeString.append(second)
        binding.tvTimer.text = timeString.toString()
        // The button receives the raw millisecond value, not the formatted text.
        binding.recordButton.setVideoProgress(value)
    }

    companion object {
        @JvmStatic
        fun applyColors(
            centerView: CameraCenterView,
            topMode: Int,
            bottomMode: Int
        ) {
            // topMode 1 selects the transparency filter colour and any other value the opaque one.
            // That colour tints the three top items and the bottom-left one.
            val topColor = if (topMode == 1) {
                centerView.resources.getColor(
                    R.color.base_color_transparency_color_filter, null
                )
            } else centerView.resources.getColor(
                R.color.base_color_no_transparency_color_filter, null
            )
            centerView.binding.apply {
                ivTopLeft.setColorFilter(topColor)
                tvTopLeft.setTextColor(topColor)
                ivTopCenter.setColorFilter(topColor)
                tvTopCenter.setTextColor(topColor)
                ivTopRight.setColorFilter(topColor)
                tvTopRight.setTextColor(topColor)
                ivBottomLeft.setColorFilter(topColor)
                tvBottomLeft.setTextColor(topColor)
            }
            // bottomMode picks the colour for the two timer texts in the same way.
            val bottomColor = if (bottomMode == 1) {
                centerView.resources.getColor(
                    R.color.base_color_transparency_color_filter, null
                )
            } else centerView.resources.getColor(
                R.color.base_color_no_transparency_color_filter, null
            )
            centerView.binding.tvTimer.setTextColor(bottomColor)
            centerView.binding.tvTimerHint.setTextColor(bottomColor)
        }
    }
}
