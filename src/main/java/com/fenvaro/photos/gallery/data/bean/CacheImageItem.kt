/*
 * An image backed only by a local file path: deleting it removes the file, URIs are built from the
 * path, and the display URI goes through the app's FileProvider.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * 缓存图片流程item
 */
class CacheImageItem : ImageItem {

    constructor(id: Int) : super(id)

    /**
     * True if the file was deleted or did not exist; false for a null path or a failed delete. The
     * content resolver is not used.
     */
    override fun delete(contentResolver: ContentResolver): Boolean {
        if (path != null) {
            val file = File(path!!)
            if (file.exists()) {
                if (file.delete()) {
                    return true
                }
            } else {
                return true
            }

        }
        return false
    }

    override fun getBaseUri(): Uri? {
        return if (path != null) {
            Uri.fromFile(File(path!!))
        } else null
    }

    override fun getDisplayUri(context: Context): Uri? {
        if (path != null) {
            val file = File(path!!)
            return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        }
        return null
    }

}
