/*
 * Opens the detail screen for an item picked from the camera library: the intent's data Uri and
 * album path go to MediaUriViewModel, and the detail view is shown once the first item arrives. A
 * MemoryUpdatedEvent reloads the view model from the item currently shown.
 */
package com.fenvaro.photos.gallery.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import bus.EventBusUtils
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.DetailViewCallback
import com.fenvaro.photos.gallery.simple.viewmodel.MediaUriViewModel
import event.MemoryUpdatedEvent
import org.greenrobot.eventbus.ThreadMode
import storage.StoragePaths
import org.greenrobot.eventbus.Subscribe

/**
 * 相机界面库item详情页面，
 */
class LibCameraDetailActivity : BaseDetailActivity() {

    private var mediaUri: Uri? = null
    private var albumPath: String? = null

    /**
     * Latches on the first loaded item and never resets, so later reloads do not call showDetail
     * again.
     */
    private var isDetailReady = false
    private val viewModel: MediaUriViewModel by viewModels()

    override fun createDetailView(bundle: Bundle?): DetailViewCallback {
        // Uses the intent's extras, not the bundle argument, as the fragment's arguments.
        val mediaUri = intent?.extras
        val fragment = CameraDetailFragment()
        fragment.setArguments(mediaUri)
        return fragment
    }

    override fun applyTheme(isDarkMode: Boolean) {
        setTheme(if (isDarkMode) R.style.LibAppTheme_Day else R.style.LibAppTheme_Night)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDetailView().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtils.register(this)

        mediaUri = intent.data
        // Loading here needs both extras and a data Uri; without either, nothing is loaded in
        // onCreate.
        intent.extras?.let {
            albumPath = it.getString("key-album-path")
            mediaUri?.let { uri -> viewModel.loadMedia(uri, albumPath) }
        }
        if (!StoragePaths.isAvailable()) {
            onStorageUnavailable()
        }
        viewModel.mediaItemLiveData.observe(this, { mediaItem ->
            // Show the detail view once, as soon as the media item has been loaded
            if (mediaItem != null && !isDetailReady) {
                isDetailReady = true
                showDetail()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate so the bus stops delivering to a destroyed activity.
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // A null base Uri from the current item clears mediaUri, and then no reload happens.
        getDetailView().getCurrentItem()?.let {
            mediaUri = it.getBaseUri()
        }
        mediaUri?.let { viewModel.loadMedia(it, albumPath) }
    }
}
