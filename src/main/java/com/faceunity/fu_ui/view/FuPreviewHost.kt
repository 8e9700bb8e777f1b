package com.faceunity.fu_ui.view

import android.os.Handler
import com.faceunity.fu_ui.widget.camera.OnPreViewListener

/**
 * A camera screen that renders through the face-effects controller: a closed preview tells its
 * preview renderer, on the renderer's thread, while a render session runs.
 */
interface FuPreviewHost : OnPreViewListener {
    val controller: Controller

    interface Controller {
        val renderSession: Any?
        val previewRenderer: PreviewRenderer?
    }

    interface PreviewRenderer {
        val handler: Handler

        fun onPreviewClosed()
    }
}
