/*
 * Opens the detail screen for a media Uri handed over by a file manager: the intent's data Uri is
 * loaded through MediaUriViewModel without an album path, and the detail view is shown once the
 * first item arrives. A MemoryUpdatedEvent reloads from the item currently shown.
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
import org.greenrobot.eventbus.Subscribe

class LibFileManagerDetailActivity : BaseDetailActivity() {

    private var mediaUri: Uri? = null
    /**
     * Set on the first loaded item and never cleared, so reloads after memory updates do not show
     * the detail twice.
     */
    private var isDetailReady = false
    private val viewModel: MediaUriViewModel by viewModels()

    override fun createDetailView(bundle: Bundle?): DetailViewCallback {
        val mediaUri = intent?.extras
        val fragment = FileManagerDetailFragment()
        fragment.setArguments(mediaUri)
        return fragment
    }

    override fun applyTheme(isDarkMode: Boolean) {
        setTheme(if (isDarkMode) R.style.LibAppTheme2_Day else R.style.LibAppTheme2_Night)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDetailView().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtils.register(this)
        mediaUri = intent.data
        // Observing before loadMedia is called means the first result is delivered once the
        // activity is started, whenever loading finishes.
        viewModel.mediaItemLiveData.observe(this, { mediaItem ->
            // Show the detail view once, as soon as the media item has been loaded
            if (mediaItem != null && !isDetailReady) {
                isDetailReady = true
                showDetail()
            }
        })
        mediaUri?.let { viewModel.loadMedia(it, null) }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // A null base Uri from the current item clears mediaUri and skips the reload.
        getDetailView().getCurrentItem()?.let {
            mediaUri = it.getBaseUri()
        }
        mediaUri?.let { viewModel.loadMedia(it, null) }
    }
}
