/*
 * Looks up each view of the camera centre layout by id once, when the binding is built.
 * requireViewById throws if an id is missing, so bind fails at once rather than leaving a field
 * null. The constructor is private, so bind is the only way to get an instance, and the property
 * initialisers run in declaration order on that call.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import beauty.camera.sticker.photoeditor.R
import com.faceunity.fu_ui.widget.camera.RecordButton

/** The views of layout_camera_center. */
class CameraCenterBinding private constructor(val root: View) {
    val recordButton: RecordButton = root.requireViewById(R.id.record_button)
    val recordPanel: View = root.requireViewById(R.id.record_panel)
    val normalPanelA: View = root.requireViewById(R.id.normal_panel_a)
    val normalPanelB: View = root.requireViewById(R.id.normal_panel_b)
    val normalPanelC: View = root.requireViewById(R.id.normal_panel_c)
    val normalPanelD: View = root.requireViewById(R.id.normal_panel_d)
    val tvTimer: TextView = root.requireViewById(R.id.tv_timer)
    val tvTimerHint: TextView = root.requireViewById(R.id.tv_timer_hint)
    val ivTopLeft: ImageView = root.requireViewById(R.id.iv_top_left)
    val tvTopLeft: TextView = root.requireViewById(R.id.tv_top_left)
    val ivTopCenter: ImageView = root.requireViewById(R.id.iv_top_center)
    val tvTopCenter: TextView = root.requireViewById(R.id.tv_top_center)
    val ivTopRight: ImageView = root.requireViewById(R.id.iv_top_right)
    val tvTopRight: TextView = root.requireViewById(R.id.tv_top_right)
    val ivBottomLeft: ImageView = root.requireViewById(R.id.iv_bottom_left)
    val tvBottomLeft: TextView = root.requireViewById(R.id.tv_bottom_left)

    companion object {
        // Builds a new binding on each call, which looks every view up again.
        fun bind(view: View) = CameraCenterBinding(view)
    }
}
