/*
 * Shows a single item named by the launching intent's data URI and MIME type. onCreate shows the
 * detail fragment, registers for EventBus events and asks ActionViewModel to load the URI. The
 * activity finishes as soon as mediaResult emits null or a pair whose second value is Unit. A
 * MemoryUpdatedEvent reloads from whatever item the detail view currently shows.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.ActionViewModel
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import event.MemoryUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import state.DetailState
import bus.EventBusUtils

class ActionViewActivity : BaseDetailActivity() {
    val viewModel by viewModels<ActionViewModel>()
    var dataUri: Uri? = null
    var mimeType: String? = null
    var hasPendingUpdate = false

    override fun createDetailView(bundle: Bundle?): BaseDetailFragment {
        // The bundle is ignored, so the fragment is created without arguments.
        return ActionViewFragment()
    }

    override fun applyTheme(isDarkTheme: Boolean) {
        if (isDarkTheme) {
            setTheme(R.style.AppDarkTheme)
        } else {
            setTheme(R.style.AppLightTheme)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showDetail()
        EventBusUtils.register(this)
        dataUri = intent.data
        mimeType = intent.type
        loadActionData()
        viewModel.mediaResult.observe(this) {
            hasPendingUpdate = false
            // A null result or a Unit payload means nothing can be shown, so the screen closes.
            if (it == null || it.second == Unit) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        if (!isChangingConfigurations) {
            // Skipped during rotation so the retained view model keeps its real result; on a true
            // finish the Unit pair is written.
            viewModel.mediaResult.value = Pair(0, Unit)
        }
        // -1 resets the shared detail position once this screen is gone.
        DetailState.setCurrentPosition(-1)
    }

    fun loadActionData() {
        // With no URI nothing is loaded and mediaResult never emits from here.
        dataUri?.let {
            viewModel.loadData(it, mimeType)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // If no item is current, the previous URI and type are reloaded unchanged.
        getDetailView().getCurrentItem()?.let {
            dataUri = it.getBaseUri()
            mimeType = it.mimeType
        }
        loadActionData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDetailView().onActivityResult(requestCode, resultCode, data)
    }
}
