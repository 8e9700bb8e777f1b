/*
 * Looks up the preview layout's views once, in bind. requireViewById throws on a missing id, so no
 * field can be left null.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import beauty.camera.sticker.photoeditor.R

/** The views of layout_preview. */
class PreviewBinding private constructor(val root: View) {
    val preViewContainer: FrameLayout = root.requireViewById(R.id.pre_view_container)
    val mask: View = root.requireViewById(R.id.mask)
    val preview: ImageView = root.requireViewById(R.id.preview)
    val videoView: View = root.requireViewById(R.id.video_view)
    val watermarkContainer: View = root.requireViewById(R.id.watermark_container)
    val watermarkImage: View = root.requireViewById(R.id.watermark_image)

    companion object {
        // Each call builds a new binding and looks the views up again.
        fun bind(view: View) = PreviewBinding(view)
    }
}
