/*
 * A video backed only by a local file path; deleting it removes the file, and both URIs are plain
 * file URIs built from the path.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

/**
 * 缓存视频流程item
 */
class CacheVideoItem : VideoItem {

    constructor(id : Int): super(id)

    /**
     * True if the file was deleted or was already gone; false for a null path or a failed delete.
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
            return Uri.fromFile(File(path!!))
        }
        return null
    }
}
