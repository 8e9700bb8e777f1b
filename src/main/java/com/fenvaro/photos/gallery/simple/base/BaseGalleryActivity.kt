package com.fenvaro.photos.gallery.simple.base

import android.app.Activity
import android.os.Bundle

/** The gallery's list screens (select, cutout album): their callbacks are set up once the screen is created. */
open class BaseGalleryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCallback()
    }

    /** Hooks the screen to the callbacks its host app gave (CGalleryConfigProvider). */
    open fun setupCallback() {
    }
}

/** The screen's orientation as stored ("key_screen_flip": ActivityInfo's SCREEN_ORIENTATION_*, -1 unspecified). */
fun Activity.setScreenFlip(orientation: Int) {
    requestedOrientation = orientation
}
