package com.fenvaro.photos.gallery.simple.ui.detail

import android.content.SharedPreferences
import android.os.Bundle
import com.facebook.appevents.h
import preference.GalleryPreferences

class SelectDetailActivity : BaseDetailActivity() {

    companion object {
        private const val KEY_DETAIL_SCREEN_FLIP = "key-detail-screen-flip"
    }

    override fun createDetailCallback(savedInstanceState: Bundle?): DetailViewCallback {
        // Falls back to 9 when there is no saved state or the key is absent.
        val maxSelectCount = savedInstanceState?.getInt("args-max-select-count", 9) ?: 9
        return SelectDetailFragment().apply {
            this.maxSelectCount = maxSelectCount
            // The fragment gets no arguments; the select limit is set on the field instead.
            arguments = null
        }
    }

    override fun hasToolbar() = true

    override fun applyTheme(isDarkTheme: Boolean) {
        setTheme(if (isDarkTheme) 2132017486 else 2132017487)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would duplicate it.
        if (savedInstanceState == null)
            addDetailFragment()
        h.o(this, true, false, 30)

        val app = GalleryPreferences
        // The global flip setting is copied once, later recreations reuse the copy
        val flipScreen = if (savedInstanceState == null) {
            app.getInstance(this).sharedPreferences.getInt("key_screen_flip", -1).also {
                val editor: SharedPreferences.Editor = app.getInstance(this).sharedPreferences.edit()
                // apply() writes asynchronously; the value read back after recreation depends on
                // this write having been kept.
                editor.putInt(KEY_DETAIL_SCREEN_FLIP, it)
                editor.apply()
            }
        } else {
            app.getInstance(this).sharedPreferences.getInt(KEY_DETAIL_SCREEN_FLIP, -1)
        }
        setScreenFlip(flipScreen)
    }
}
