/*
 * Shows media detail in a fragment built from the bundle BaseDetailActivity passes in, with a day
 * or night detail theme.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Bundle
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.DetailViewCallback

class LibMediaDetailActivity : BaseDetailActivity() {

    override fun createDetailView(bundle: Bundle?): DetailViewCallback {
        val fragment = MediaDetailFragment()
        fragment.setArguments(bundle)
        return fragment
    }

    override fun applyTheme(isDarkMode: Boolean) {
        setTheme(if (isDarkMode) R.style.LibDetailTheme_Day else R.style.LibDetailTheme_Night)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shown only on first creation; when recreated from saved state the call is skipped.
        if (savedInstanceState == null)
            showDetail()
    }
}
