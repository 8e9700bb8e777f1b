/*
 * Shows camera media in detail. The intent's data URI and optional album path go to
 * MediaUriViewModel, and each list it publishes triggers showDetail and is handed to the
 * CameraSimpleDetailFragment. The activity stays registered on the event bus from onCreate until
 * onDestroy. A MemoryUpdatedEvent in that window reloads the view model from the item currently
 * shown, falling back to the last URI.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.DetailViewCallback
import com.fenvaro.photos.gallery.simple.viewmodel.MediaUriViewModel
import event.MemoryUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.GalleryUtils

class CameraSimpleDetailActivity : BaseDetailActivity() {

    /**
     * Starts as the intent URI and is replaced by the current item's base URI on each memory
     * update.
     */
    private var mediaUri: Uri? = null
    private var albumPath: String? = null
    private var pendingFlag = false

    private val viewModel: MediaUriViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GalleryUtils.registerEventBus(this)
        mediaUri = intent.data
        val extras = intent.extras
        if (extras != null) {
            albumPath = extras.getString("key-album-path")
        }
        if (mediaUri != null)
            viewModel.loadMedia(mediaUri!!, albumPath)

        // Runs on every emission, including reloads, so showDetail is called each time before the
        // items are set.
        viewModel.itemsLiveData.observe(this) {
            showDetail()
            (getDetailView() as CameraSimpleDetailFragment).setMediaItems(it)
        }
    }

    override fun createDetailView(savedInstanceState: Bundle?): DetailViewCallback {
        return CameraSimpleDetailFragment()
    }

    override fun applyTheme(isDarkTheme: Boolean) {
        setTheme(if (isDarkTheme) R.style.GallerySimpleDetailDark else R.style.GallerySimpleDetailLight)
    }

    override fun onDestroy() {
        super.onDestroy()
        GalleryUtils.unregisterEventBus(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed to the detail view after the base class has seen them.
        getDetailView().onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        val item = getDetailView().getCurrentItem()
        if (item != null) {
            mediaUri = item.getBaseUri()
        }
        if (mediaUri != null) {
            viewModel.loadMedia(mediaUri!!, albumPath)
        }
    }
}
