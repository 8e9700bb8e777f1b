/*
 * Hosts two child screens in stacked containers, a media grid and an album list, and switches
 * between them by visibility rather than replacing fragments, so each keeps its state while
 * hidden. onViewCreated reuses the children the fragment manager restored, adds them only on first
 * creation, then applies the current tab. setCurrentTab, selectAll and deselectAll act on
 * whichever tab is current. A select mode flag set through onSelectModeChangeEvent blocks tab
 * switching.
 */
package com.fenvaro.photos.gallery.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.fenvaro.photos.gallery.common.lib.ui.album.AlbumFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.media.MediaFragment
import event.SelectModeChangeEvent

/**
 * The home screen's two tabs: all photos and videos (photosFragment) and the albums (albumFragment), one
 * shown at a time. Tabs don't change while items are selected.
 */
open class LibCameraHomeFragment : Fragment() {
    var photosFragment = MediaFragment()
        private set
    var albumFragment = AlbumFragment()
        private set
    var onLoadMediaItemListener: ((ArrayList<MediaItem>?) -> Unit)? = null
    /**
     * 0 shows the photos grid and 1 the albums; any other value hides both. Not saved, so a
     * recreated fragment starts on 0.
     */
    private var currentTab = 0
    private var selectMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.gallery_fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After a recreation the restored tabs are kept, not joined by fresh copies.
        (childFragmentManager.findFragmentById(R.id.photos_container) as? MediaFragment)?.let { photosFragment = it }
        (childFragmentManager.findFragmentById(R.id.albums_container) as? AlbumFragment)?.let { albumFragment = it }
        // The lambda reads the outer listener at each call, so a listener assigned after this
        // point still receives loads.
        photosFragment.onLoadMediaItemListener = { onLoadMediaItemListener?.invoke(it) }
        // After a recreation the restored photos fragment is already added, so neither child is
        // added a second time.
        if (!photosFragment.isAdded) {
            photosFragment.arguments = arguments
            childFragmentManager.commit {
                add(R.id.photos_container, photosFragment)
                add(R.id.albums_container, albumFragment)
            }
        }
        // Also applies a setCurrentTab made before the view existed, when showTab had no view to
        // change.
        showTab()
    }

    fun setCurrentTab(position: Int) {
        if (selectMode) return
        currentTab = position
        showTab()
    }

    private fun showTab() {
        view?.findViewById<View>(R.id.photos_container)?.visibility = if (currentTab == 0) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.albums_container)?.visibility = if (currentTab == 1) View.VISIBLE else View.GONE
    }

    fun selectAll() {
        if (currentTab == 0) photosFragment.selectAll() else albumFragment.selectAll()
    }

    fun deselectAll() {
        if (currentTab == 0) photosFragment.deselectAll() else albumFragment.deselectAll()
    }

    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        selectMode = event.selectMode
    }
}
