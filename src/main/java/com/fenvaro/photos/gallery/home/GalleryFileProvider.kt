package com.fenvaro.photos.gallery.home

import android.content.Context

/** The authority of the app's FileProvider, which serves the gallery's files to other apps. */
object GalleryFileProvider {
    @JvmStatic
    fun getAuthority(context: Context): String = context.packageName + ".fileprovider"
}
