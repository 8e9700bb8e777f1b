package com.fenvaro.photos.gallery.album

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/** Makes the album screen's gift icon blink, to draw the eye, until the view's animation is cleared. */
object GiftSwitchHelper {
    fun start(view: GiftSwitchView) {
        view.startAnimation(AlphaAnimation(1f, 0.4f).apply {
            duration = 800
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }
}
