/*
 * Media picker hosting SelectWithTimeFragment. onCreate resolves the theme, then adds the fragment
 * with the intent extras as its arguments. A returning shared-element transition with an OK result
 * posts the selected MediaItem as a SharedResultEvent before the base class handles it.
 */
package com.fenvaro.photos.gallery.simple.ui.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.base.BaseGalleryActivity
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment
import androidx.fragment.app.commit
import event.SharedResultEvent
import org.greenrobot.eventbus.EventBus
import util.GalleryUtils

class CGallerySelectWithTimeActivity : BaseGalleryActivity() {
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The class loader must be set before reading the parcelable extra so MediaItem can be
            // unmarshalled.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val selected = data.getParcelableExtra<MediaItem>("key-result-shared")
            val transitionName = data.getStringExtra("args-from-fragment")
            if (selected != null) {
                EventBus.getDefault().post(SharedResultEvent(selected, transitionName))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras bundle itself is used as the fragment arguments, not a copy, and with no
        // extras it is empty.
        val arguments = intent.extras ?: Bundle()
        GalleryUtils.getThemeManager(this).apply {
            // The extra can only force dark mode: false or absent leaves the stored mode, which is
            // then read back.
            if (arguments.getBoolean("args-dark-theme")) {
                themeMode = 1
            }
        }
        val darkMode = GalleryUtils.getThemeManager(this).isDarkMode()
        // The theme is set before super.onCreate so views inflate with it.
        setTheme(if (darkMode) R.style.GallerySelectTimeDark else R.style.GallerySelectTimeLight)
        styleSystemBars(darkMode, darkStyleConfig)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery_activity_select)
        val fragment = SelectWithTimeFragment().apply {
            this.arguments = arguments
        }
        // Added only on first creation; on recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            supportFragmentManager.commit { add(R.id.main, fragment, SelectWithTimeFragment::class.java.simpleName) }
        }
        setupViews()
    }
}
