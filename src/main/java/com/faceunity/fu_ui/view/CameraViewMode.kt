package com.faceunity.fu_ui.view

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** Where a tap asked the camera to focus: the marker's size and the tap's place in the view. */
class FocusEvent(val size: Int, val x: Float, val y: Float)

/**
 * The camera screen's state that its panels follow: the recording's state and progress (ms) and
 * the last focus tap.
 */
class CameraViewMode : ViewModel() {
    val recordState = MutableStateFlow(RECORD_STATE_RESET)
    val recordProgress = MutableStateFlow(0L)
    val focus = MutableStateFlow(FocusEvent(0, 0f, 0f))

    companion object {
        const val RECORD_STATE_START = 1
        const val RECORD_STATE_PAUSE = 2
        const val RECORD_STATE_RESET = 3
    }
}
