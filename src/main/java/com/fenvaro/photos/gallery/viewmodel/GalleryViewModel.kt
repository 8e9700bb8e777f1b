package com.fenvaro.photos.gallery.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryLoader
import com.fenvaro.photos.gallery.simple.base.StorageRoot
import event.MemoryUpdatedEvent
import org.greenrobot.eventbus.EventBus
import preference.AppPreferences
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The gallery lists: every photo and video of the media database (newest first, each with its day as the
 * timeline's label), the albums they form (one per bucket), and the storage roots. Deleting removes items
 * from MediaStore and scans again; favourites are kept in the app's settings.
 */
open class GalleryViewModel(application: Application) : AndroidViewModel(application) {
    val mediaLiveData = MutableLiveData<ArrayList<MediaItem>>()
    val albumLiveData = MutableLiveData<ArrayList<AlbumItem>>()
    val rootLiveData = MutableLiveData<List<StorageRoot>>()
    /** The album chosen in the album list (SelectAlbumControlBar's confirm). */
    val selectedAlbumLiveData = MutableLiveData<AlbumItem>()

    fun addAllRootItems(roots: List<StorageRoot>) {
        rootLiveData.value = ArrayList(roots)
    }

    fun selectAlbum(album: AlbumItem) {
        selectedAlbumLiveData.value = album
    }

    /** Reads the lists from the media database in the background. */
    fun load() {
        WORK.execute { loadNow() }
    }

    private fun loadNow() {
        val app = getApplication<Application>()
        val dao = GalleryLoader.getInstance().getDatabase(app).mediaDao()
        val items = ArrayList<MediaItem>()
        items.addAll(dao.getImages())
        items.addAll(dao.getVideos())
        items.sortWith { a, b -> a.compareItem(b) }
        val favorites = favorites()
        val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
        val albums = LinkedHashMap<Int, AlbumItem>()
        for (item in items) {
            item.favorite = favorites.contains(key(item))
            item.sortKey = format.format(Date(item.dateTaken))
            item.title = item.sortKey
            val album = albums.getOrPut(item.bucketId) { AlbumItem(item) }
            if (item is ImageItem) album.imageCount!!.incrementAndGet() else album.videoCount!!.incrementAndGet()
        }
        mediaLiveData.postValue(items)
        albumLiveData.postValue(ArrayList(albums.values))
    }

    /** Deletes the items from MediaStore, scans again and reloads; [done] runs after. */
    fun delete(items: List<MediaItem>, done: (() -> Unit)? = null) {
        val app = getApplication<Application>()
        WORK.execute {
            for (item in items) {
                item.delete(app.contentResolver)
            }
            GalleryLoader.getInstance().loadMedia(app)?.get()
            loadNow()
            // Subscribers hear of it on the main thread (EventBus's MAIN mode needs no Android support).
            Handler(Looper.getMainLooper()).post {
                EventBus.getDefault().post(MemoryUpdatedEvent())
                done?.invoke()
            }
        }
    }

    /** Scans MediaStore again (after a change made here) and reloads. */
    fun rescan() = delete(emptyList())

    /** Marks the items as favourites, or not. */
    fun setFavorite(items: List<MediaItem>, favorite: Boolean) {
        for (item in items) {
            saveFavorite(getApplication(), item, favorite)
        }
    }

    private fun favorites(): Set<String> =
        AppPreferences.getInstance(getApplication()).preferences.getStringSet(KEY_FAVORITES, emptySet())!!

    companion object {
        private const val KEY_FAVORITES = "key_gallery_favorites"

        /** One list load or change at a time, in order. */
        private val WORK: ExecutorService = Executors.newSingleThreadExecutor()

        /** An item's key among the favourites: its kind and MediaStore id. */
        @JvmStatic
        fun key(item: MediaItem): String = (if (item is ImageItem) "image:" else "video:") + item.mediaId

        @JvmStatic
        fun isFavorite(context: android.content.Context, item: MediaItem): Boolean =
            AppPreferences.getInstance(context).preferences.getStringSet(KEY_FAVORITES, emptySet())!!.contains(key(item))

        @JvmStatic
        fun saveFavorite(context: android.content.Context, item: MediaItem, favorite: Boolean) {
            val prefs = AppPreferences.getInstance(context).preferences
            val keys = HashSet(prefs.getStringSet(KEY_FAVORITES, emptySet())!!)
            if (favorite) keys.add(key(item)) else keys.remove(key(item))
            item.favorite = favorite
            prefs.edit().putStringSet(KEY_FAVORITES, keys).apply()
        }
    }
}
