package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.facebook.appevents.h
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import prefs.AppPreferences
import theme.ThemeManager
import transition.SharedElementResultEvent

class GalleryPickerActivity : BaseActivity() {
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // The extras class loader is set before reading the parcelable so MediaItem can be
            // unmarshalled.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item: MediaItem? = data.getParcelableExtra("key-result-shared")
            val marker: String? = data.getStringExtra("args-from-fragment")
            // A result without an item posts nothing; the marker may be null.
            item?.run {
                EventBus.getDefault().post(SharedElementResultEvent(this, marker))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Create the shared theme manager on first use, otherwise just point it at this activity
        val currentManager = ThemeManager.instance
        if (currentManager == null) {
            // Read the stored theme only when no manager exists yet; an existing manager keeps its
            // current mode and just moves its weak activity reference here.
            val createdManager = ThemeManager()
            createdManager.themeMode = AppPreferences.h(this).preferences.getInt("key_theme", -1)
            createdManager.activityRef = WeakReference(this)
            ThemeManager.instance = createdManager
        } else {
            currentManager.activityRef = WeakReference(this)
        }
        // Non-null here because both branches above leave an instance set.
        val themeManager = ThemeManager.instance!!
        val isDarkTheme = themeManager.isDarkTheme()
        // setTheme runs before super.onCreate so that the chosen picker theme applies to the views
        // inflated afterwards.
        if (isDarkTheme) {
            setTheme(R.style.PickerDarkTheme)
        } else {
            setTheme(R.style.PickerLightTheme)
        }
        super.onCreate(savedInstanceState)
        h.o(this, isDarkTheme, false, 30)
        setContentView(R.layout.activity_gallery_picker)
        intent.extras?.let { extras ->
            val fulllScreen: Boolean = extras.getBoolean("key-full-screen", false)
            // With "key-full-screen" true the container stops fitting system windows and draws
            // under the bars; without extras it keeps its layout default.
            findViewById<FrameLayout>(R.id.fragment_container).fitsSystemWindows = !fulllScreen
        }

        // On recreation the fragment manager restores the picker fragment, so it is only added on
        // a fresh start.
        if (savedInstanceState == null) {
            val extras = intent?.extras
            GalleryPickerFragment().apply {
                arguments = extras
                h.b(this@GalleryPickerActivity, this, R.id.fragment_container, GalleryPickerFragment::class.java.simpleName, 16)
            }
        }
        setScreenFlip(AppPreferences.h(this).preferences.getInt("key_screen_flip", -1))
    }

}
