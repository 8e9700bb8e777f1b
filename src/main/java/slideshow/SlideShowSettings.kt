package slideshow

import android.view.View
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowSettingView

/** Told when a slideshow setting's switch changes (SlideShowSettingView applies the rules). */
interface SlideShowCheckCallback

/**
 * The slideshow settings' rows (gallery_slideshow_settings): images, videos, random order, reverse playback
 * and loop, each labelled and given this holder, whose rows the rules read and set.
 */
class SlideShowSettingsHolder(root: View) : SlideShowCheckCallback {
    val mContainImage: SlideShowSettingView = root.findViewById(R.id.id_switch_image)
    val mContainVideo: SlideShowSettingView = root.findViewById(R.id.id_switch_video)
    val mRandomOrder: SlideShowSettingView = root.findViewById(R.id.id_switch_random_order)
    val mReversePlayback: SlideShowSettingView = root.findViewById(R.id.id_switch_reverse_playback)
    val mLoop: SlideShowSettingView = root.findViewById(R.id.id_switch_loop)

    init {
        val rows = listOf(mContainImage, mContainVideo, mRandomOrder, mReversePlayback, mLoop)
        val labels = listOf(R.string.gallery_slideshow_images, R.string.gallery_slideshow_videos,
            R.string.gallery_slideshow_random, R.string.gallery_slideshow_reverse, R.string.gallery_slideshow_loop)
        for (i in rows.indices) {
            rows[i].setTxtId(labels[i])
            rows[i].setCheckChangeCallback(this)
        }
        mContainImage.setCheck(true)
        mContainVideo.setCheck(true)
    }
}
