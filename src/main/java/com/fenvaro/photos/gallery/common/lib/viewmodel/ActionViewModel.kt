package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryLoader
import java.io.File
import java.util.concurrent.Executors

/**
 * The item another app asked to view (a MediaStore Uri, or a file's) found in the media database, among
 * its folder's: mediaResult is (its position, the items), or null when the database doesn't hold it.
 */
class ActionViewModel(application: Application) : AndroidViewModel(application) {
    val mediaResult = MutableLiveData<Pair<Int, Any>?>()

    fun loadData(uri: Uri, mimeType: String?) {
        LOADS.execute {
            val dao = GalleryLoader.getInstance().getDatabase(getApplication()).mediaDao()
            val all = ArrayList<MediaItem>()
            if (mimeType?.startsWith("video/") != true) all.addAll(dao.getImages())
            if (mimeType?.startsWith("image/") != true) all.addAll(dao.getVideos())
            all.sortWith { a, b -> a.compareItem(b) }
            val item = all.firstOrNull { it.getThumbnailUri() == uri || (uri.scheme == "file" && it.path == uri.path) }
            if (item == null) {
                mediaResult.postValue(null)
            } else {
                val folder = item.path?.let { File(it).parent }
                val items = all.filter { it.path?.let { p -> File(p).parent } == folder }
                mediaResult.postValue(Pair(items.indexOf(item), items))
            }
        }
    }

    companion object {
        private val LOADS = Executors.newSingleThreadExecutor()
    }
}
