/*
 * Holds one thumbnail's source video URI and time offset.
 */
package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.net.Uri

class Thumbnail {
    var uri: Uri? = null
    var timeOffset: Long = 0
}
