/*
 * Shows a selectable media detail view through BaseDetailActivity, supplying a
 * SelectDetailFragment and light or dark styles. It pins screen flip behaviour for the detail
 * screen by copying the global flip preference into its own key on first creation.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.content.SharedPreferences
import android.os.Bundle
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.base.setScreenFlip
import preference.AppPreferences

class SelectDetailActivity : BaseDetailActivity() {

    companion object {
        private const val KEY_DETAIL_SCREEN_FLIP = "key-detail-screen-flip"
    }

    override fun createDetailView(savedInstanceState: Bundle?): DetailViewCallback {
        // The limit comes from saved state, not the intent, so with no saved state it is 9.
        val maxSelectCount = savedInstanceState?.getInt("args-max-select-count", 9) ?: 9
        return SelectDetailFragment().apply {
            this.maxSelectCount = maxSelectCount
            arguments = null
        }
    }

    fun hasToolbar() = true

    override fun applyTheme(isDarkTheme: Boolean) {
        setTheme(if (isDarkTheme) R.style.GallerySelectDetailDark else R.style.GallerySelectDetailLight)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            showDetail()
        // System bars are always styled dark here, whatever the theme.
        styleSystemBars(true, darkStyleConfig)

        // The global flip setting is copied once, later recreations reuse the copy
        val flipScreen = if (savedInstanceState == null) {
            // When the global key has never been written, the default -1 is read, and that -1 is
            // copied too.
            AppPreferences.getInstance(this).preferences.getInt("key_screen_flip", -1).also {
                val editor: SharedPreferences.Editor = AppPreferences.getInstance(this).preferences.edit()
                editor.putInt(KEY_DETAIL_SCREEN_FLIP, it)
                editor.apply()
            }
        } else {
            AppPreferences.getInstance(this).preferences.getInt(KEY_DETAIL_SCREEN_FLIP, -1)
        }
        setScreenFlip(flipScreen)
    }
}
