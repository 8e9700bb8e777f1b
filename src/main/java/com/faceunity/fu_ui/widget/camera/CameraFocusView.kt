/*
 * Shows a focus marker where the user taps on the camera view. A single-finger press writes a
 * FocusEvent into viewMode.focus. After async inflation, a non-zero layout and a set pendingInit,
 * a collector on that flow moves the marker there, restores it to full size and opacity, and posts
 * hideTask to fade it out.
 */
package com.faceunity.fu_ui.widget.camera

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import beauty.camera.sticker.photoeditor.R
import com.faceunity.fu_ui.view.CameraViewMode
import com.faceunity.fu_ui.view.FocusEvent
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.lifecycle.ViewTreeLifecycleOwner
import kotlinx.coroutines.launch
import databinding.CameraFocusBinding

class CameraFocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs),
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Main-thread handler that runs hideTask.
     */
    private val handler = Handler(Looper.getMainLooper())
    lateinit var binding: CameraFocusBinding
    val hideTask = Runnable {
        // The marker shrinks a little and fades out after a second, then hides.
        binding.rootLayout.animate().setStartDelay(1000).setDuration(300).scaleX(0.8f).scaleY(0.8f).alpha(0f)
            .withEndAction { binding.root.visibility = GONE }.start()
    }
    lateinit var viewMode: CameraViewMode
    var pendingInit = false
    var laidOut = false

    init {
        val callback = AsyncLayoutInflater.OnInflateFinishedListener { view, _, _ ->
            addView(view)
            binding = CameraFocusBinding.bind(view)
            viewTreeObserver.addOnGlobalLayoutListener(this)
        }
        AsyncLayoutInflater(context).inflate(R.layout.layout_camera_focus, this, callback)
    }

    override fun onGlobalLayout() {
        // Runs once: the listener removes itself as soon as the marker layout has a height. If
        // pendingInit is still false then, the collector is never started.
        if (binding.rootLayout.height != 0) {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            laidOut = true
            if (pendingInit) {
                ViewTreeLifecycleOwner.get(this)?.run {
                    lifecycleScope.launch {
                        repeatOnLifecycle(Lifecycle.State.STARTED){
                            viewMode.focus.collect {
                                // Cancels a hide that is still queued and undoes the 0.8 scale and
                                // 0 alpha hideTask leaves behind, so each tap shows a full-size,
                                // opaque marker.
                                handler.removeCallbacks(hideTask)
                                binding.rootLayout.translationX = it.x
                                binding.rootLayout.translationY = it.y
                                binding.rootLayout.scaleX = 1.0f
                                binding.rootLayout.scaleY = 1.0f
                                binding.rootLayout.alpha = 1.0f
                                binding.rootLayout.visibility = VISIBLE
                                binding.root.visibility = VISIBLE
                                handler.post(hideTask)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Claims only a one-finger ACTION_DOWN, returning true so the view keeps that gesture.
     * viewMode must be set by then. The event carries the focus dimension in pixels along with the
     * touch point.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        val pointerCount = event.pointerCount
        val action = event.action
        return if (pointerCount == 1 && action == MotionEvent.ACTION_DOWN) {
            val viewFocusSize = resources.getDimensionPixelSize(R.dimen.camera_focus_height)
            viewMode.focus.value = FocusEvent(viewFocusSize, event.x, event.y)
            true
        } else false
    }
}
