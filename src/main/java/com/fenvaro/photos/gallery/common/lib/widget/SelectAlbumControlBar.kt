/*
 * Action bar shown while albums are being selected. onFinishInflate binds the header, sort and
 * counter views and makes this bar the click listener of the three buttons. onClick treats
 * mCallback as the owning AlbumFragment and acts on its selection. Album info shows details of the
 * first selected album. Select all offers a list whose choice selects or deselects everything.
 * Confirm copies the selection into operationAlbums, hands the first album to
 * albumViewModel.selectAlbum and leaves select mode.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import callback.SelectAlbumCallback
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.ui.album.AlbumFragment
import dialog.AlbumDialogs

class SelectAlbumControlBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    lateinit var headerView: View
    lateinit var sortView: View
    lateinit var countView: View
    lateinit var albumInfoButton: ViewGroup
    lateinit var selectAllButton: ViewGroup
    lateinit var confirmButton: ViewGroup
    var mCallback: SelectAlbumCallback? = null

    /**
     * The lateinit views stay unset until inflation finishes; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        headerView = findViewById(R.id.header_view)!!
        sortView = findViewById(R.id.sort_view)!!
        countView = findViewById(R.id.counter_view)!!

        albumInfoButton = findViewById(R.id.album_info)!!
        albumInfoButton.setOnClickListener(this)
        selectAllButton = findViewById(R.id.select_all)!!
        selectAllButton.setOnClickListener(this)
        confirmButton = findViewById(R.id.confirm)!!
        confirmButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Does nothing unless mCallback was assigned.
        when (view?.id) {
            R.id.album_info -> {
                mCallback?.let {
                    // The callback holds the album fragment that owns this bar
                    val fragment = it as AlbumFragment
                    val albums = fragment.selectedAlbums
                    // With no selection the info button does nothing and select mode stays on.
                    if (albums.size > 0) {
                        val item = albums[0]
                        // A detached fragment has no context, so no dialog is shown.
                        fragment.context?.let { context ->
                            AlbumDialogs.showAlbumInfo(context, item) { fragment.exitSelectMode() }
                        }
                    }
                }
            }

            R.id.select_all -> {
                mCallback?.let {
                    val fragment = it as AlbumFragment
                    fragment.context?.let { context ->
                        AlbumDialogs.showList(context, fragment.dialogItems) { which ->
                            if (which == 0) fragment.selectAll() else fragment.deselectAll()
                        }
                    }
                }
            }

            R.id.confirm -> {
                mCallback?.let {
                    val fragment = it as AlbumFragment
                    // Cleared first so albums from an earlier operation do not remain in the list.
                    fragment.operationAlbums.clear()
                    fragment.operationAlbums.addAll(fragment.selectedAlbums)
                    if (fragment.operationAlbums.isNotEmpty()) {
                        val mediaViewModel = fragment.albumViewModel
                        // Only index 0 is passed on: with three albums selected, the other two are
                        // ignored.
                        val selectedItem = fragment.operationAlbums[0]
                        mediaViewModel.selectAlbum(selectedItem)
                    }
                    // Select mode ends even when nothing was selected.
                    fragment.exitSelectMode()
                }
            }
        }
    }
}
