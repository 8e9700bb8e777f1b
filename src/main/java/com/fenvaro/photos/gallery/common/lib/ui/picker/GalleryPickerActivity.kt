/*
 * Hosts the media picker screen. onCreate first makes sure the single shared ThemeHelper exists
 * and points at this activity, then chooses the picker theme from its dark-mode answer before
 * super.onCreate. It then styles the system bars, inflates the layout and adds
 * GalleryPickerFragment only on a first launch. When a shared-element transition returns,
 * onActivityReenter posts the returned MediaItem and marker on the default EventBus as a
 * SharedResultEvent.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import androidx.fragment.app.commit
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.base.setScreenFlip
import event.SharedResultEvent
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import preference.AppPreferences
import theme.ThemeHelper

class GalleryPickerActivity : BaseActivity() {
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // Without the MediaItem class loader the parcelable extra cannot be unmarshalled from
            // the result intent.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item: MediaItem? = data.getParcelableExtra("key-result-shared")
            val marker: String? = data.getStringExtra("args-from-fragment")
            // Nothing is posted when no item came back; the marker may still be null.
            item?.run {
                EventBus.getDefault().post(SharedResultEvent(this, marker))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Create the shared theme manager on first use, otherwise just point it at this activity
        val currentManager = ThemeHelper.instance
        if (currentManager == null) {
            val createdManager = ThemeHelper()
            createdManager.themeMode = AppPreferences.getInstance(this).preferences.getInt("key_theme", -1)
            createdManager.activityRef = WeakReference(this)
            ThemeHelper.instance = createdManager
        } else {
            currentManager.activityRef = WeakReference(this)
        }
        // Never null here, since both branches above leave an instance in place.
        val themeManager = ThemeHelper.instance!!
        val isDarkTheme = themeManager.isDarkMode()
        if (isDarkTheme) {
            setTheme(R.style.PickerDarkTheme)
        } else {
            setTheme(R.style.PickerLightTheme)
        }
        // setTheme has to run before super.onCreate so the chosen theme applies to the inflated
        // views.
        super.onCreate(savedInstanceState)
        styleSystemBars(isDarkTheme, darkStyleConfig)
        setContentView(R.layout.activity_gallery_picker)
        intent.extras?.let { extras ->
            val isFullScreen: Boolean = extras.getBoolean("key-full-screen", false)
            // With key-full-screen set to true the container draws behind the system bars; without
            // extras the layout's own setting is kept.
            findViewById<FrameLayout>(R.id.fragment_container).fitsSystemWindows = !isFullScreen
        }

        if (savedInstanceState == null) {
            val extras = intent?.extras
            GalleryPickerFragment().apply {
                arguments = extras
                // Tagged with the simple class name so the fragment can be found later by tag; on
                // recreation the fragment manager restores it instead.
                supportFragmentManager.commit { add(R.id.fragment_container, this@apply, GalleryPickerFragment::class.java.simpleName) }
            }
        }
        // Unlike the fragment add, this runs on every creation, including after a configuration
        // change.
        setScreenFlip(AppPreferences.getInstance(this).preferences.getInt("key_screen_flip", -1))
    }

}
