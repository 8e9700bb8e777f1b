/*
 * Binds layout_camera_focus. bind casts the given view to FrameLayout, which throws if it is not
 * one, and requires its focus_marker child.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import beauty.camera.sticker.photoeditor.R

/** The views of layout_camera_focus. */
class CameraFocusBinding private constructor(val root: FrameLayout, val rootLayout: View) {
    companion object {
        fun bind(view: View) = CameraFocusBinding(view as FrameLayout, view.requireViewById(R.id.focus_marker))
    }
}
