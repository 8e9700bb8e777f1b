package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.DetailViewCallback

class CutoutDetailActivity : BaseDetailActivity() {
    override fun createDetailCallback(savedInstanceState: Bundle?): DetailViewCallback {
        return CutoutDetailFragment().apply {
            // The saved state doubles as the arguments; it is null on first creation.
            arguments = savedInstanceState
            // A limit of zero is set here.
            maxSelectCount = 0
        }
    }

    override fun applyTheme(isDarkTheme: Boolean) {
        setTheme(if (isDarkTheme) 2132017451 else 2132017452)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDetailFragment().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the restored fragment is reused.
        if (savedInstanceState == null)
            addDetailFragment()
    }
}
