/*
 * Presents a cutout detail view by giving BaseDetailActivity a CutoutDetailFragment and cutout
 * light or dark styles, and forwards activity results to that view.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.DetailViewCallback

class CutoutDetailActivity : BaseDetailActivity() {
    override fun createDetailView(savedInstanceState: Bundle?): DetailViewCallback {
        return CutoutDetailFragment().apply {
            // The fragment's arguments are the saved state bundle, which is null on a first
            // launch.
            arguments = savedInstanceState
            maxSelectCount = 0
        }
    }

    override fun applyTheme(isDarkTheme: Boolean) {
        setTheme(if (isDarkTheme) R.style.GalleryCutoutDetailDark else R.style.GalleryCutoutDetailLight)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDetailView().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            showDetail()
    }
}
