package config

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The configuration a host app gives the gallery's select screens: a callback told which activity is the
 * select screen. This app sets none, so getConfig() is null.
 */
object CGalleryConfigProvider {
    var current: CGalleryConfig? = null

    @JvmStatic
    fun getConfig(): CGalleryConfig? = current
}

class CGalleryConfig(val cGalleryCallback: CGalleryCallback)

interface CGalleryCallback {
    fun setMainActivity(activity: WeakReference<Activity>)
}
