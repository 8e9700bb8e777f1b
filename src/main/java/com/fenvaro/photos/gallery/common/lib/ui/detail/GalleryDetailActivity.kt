/*
 * Hosts the gallery detail screen: the base detail activity calls createDetailView to build a
 * GalleryDetailFragment with the given bundle, and applyTheme to pick the dark or light style. On
 * a fresh start onCreate applies the stored screen-flip preference and shows the detail; on
 * recreation from saved state both steps are skipped. A successful activity result carrying a URI
 * is handed to the activity-scoped MediaUriViewModel to load.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.simple.base.setScreenFlip
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.viewmodel.MediaUriViewModel
import host.DetailHost
import preference.AppPreferences

class GalleryDetailActivity : BaseDetailActivity(), DetailHost {
    val viewModel by viewModels<MediaUriViewModel>()
    override fun createDetailView(bundle: Bundle?): BaseDetailFragment {
        val detailFragment = GalleryDetailFragment()
        detailFragment.arguments = bundle
        return detailFragment
    }

    override fun applyTheme(isDarkTheme: Boolean) {
        if (isDarkTheme) {
            setTheme(R.style.AppDarkTheme)
        } else {
            setTheme(R.style.AppLightTheme)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // -1 is used when the preference has never been stored.
            setScreenFlip(AppPreferences.getInstance(this).preferences.getInt("key_screen_flip", -1))
            showDetail()
        }
    }

    fun isDetailHidden(): Boolean {
        // The cast requires the detail view to be a Fragment; any other implementation throws
        // ClassCastException.
        return (getDetailView() as Fragment).isHidden
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            data.data?.let { viewModel.loadMedia(it, null) }
        }
    }
}
