/*
 * Registers GalleryCore with androidx.startup: create initializes the singleton with the
 * application context only when ProcessUtils.Checker.shouldInit passes, and returns that instance
 * either way.
 */
package com.fenvaro.photos.gallery.simple.startup

import android.app.Application
import android.content.Context

import androidx.startup.Initializer

import gallery.lib.common.base.core.GalleryCore
import gallery.lib.common.base.core.util.ProcessUtils

import java.util.ArrayList

class SimpleGalleryInitializer : Initializer<GalleryCore> {
    /**
     * Returns an empty list, so no other initializers have to run before this one.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return ArrayList()
    }

    override fun create(context: Context): GalleryCore {
        if (ProcessUtils.Checker.shouldInit(context)) {
            GalleryCore.getInstance().initialize(context.applicationContext as Application)
        }
        return GalleryCore.getInstance()
    }

}
