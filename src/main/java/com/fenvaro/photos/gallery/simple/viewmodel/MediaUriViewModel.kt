package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryLoader
import java.io.File
import java.util.concurrent.Executors

/**
 * The item a detail screen was opened for (a MediaStore Uri, or a file's), found in the media database,
 * and the items it is shown among: those of the album folder given, else of its own folder, newest first.
 */
class MediaUriViewModel(application: Application) : AndroidViewModel(application) {
    /** The item, or null when the media database doesn't hold it. */
    val mediaItemLiveData = MutableLiveData<MediaItem?>()
    val itemsLiveData = MutableLiveData<List<MediaItem>>()

    fun loadMedia(uri: Uri, albumPath: String?) {
        LOADS.execute {
            val dao = GalleryLoader.getInstance().getDatabase(getApplication()).mediaDao()
            val all = ArrayList<MediaItem>()
            all.addAll(dao.getImages())
            all.addAll(dao.getVideos())
            all.sortWith { a, b -> a.compareItem(b) }
            val item = all.firstOrNull { it.getThumbnailUri() == uri || (uri.scheme == "file" && it.path == uri.path) }
            val folder = albumPath ?: item?.path?.let { File(it).parent }
            val items = if (item == null) emptyList() else all.filter { it.path?.let { p -> File(p).parent } == folder }
                .ifEmpty { listOf(item) }
            itemsLiveData.postValue(items)
            mediaItemLiveData.postValue(item)
        }
    }

    companion object {
        private val LOADS = Executors.newSingleThreadExecutor()
    }
}
