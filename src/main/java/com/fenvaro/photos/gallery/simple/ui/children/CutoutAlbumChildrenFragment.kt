/*
 * Shows the shared gallery media filtered to one folder in a three-column grid whose headers span
 * the full width. Taps either toggle selection or, outside select mode, hand the whole visible
 * list to the detail screen through BaseDetailFragment.pendingItems. A long press enters select
 * mode and selects the pressed item. The select bar's share and delete act on the selection, and a
 * finished delete leaves select mode.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.BottomBarCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailActivity
import com.fenvaro.photos.gallery.simple.ui.media.MediaAdapter
import com.fenvaro.photos.gallery.simple.widget.CutoutSelectBottomControlBar
import com.fenvaro.photos.gallery.viewmodel.GalleryViewModel

/**
 * A cutout album's results ("key-album-path", the folder the cutouts are saved in) on a grid: a tap opens
 * one full screen (CutoutDetailActivity), a long press selects, and the select bar shares or deletes.
 */
class CutoutAlbumChildrenFragment : Fragment(), MediaAdapter.Listener, BottomBarCallback {

    /**
     * Scoped to the activity, so the loaded media list is shared with other fragments of the same
     * screen that use it.
     */
    private val viewModel: GalleryViewModel by activityViewModels()
    lateinit var adapter: MediaAdapter
    lateinit var selectBar: CutoutSelectBottomControlBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.gallery_fragment_cutout_children, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = MediaAdapter(this)
        val list = view.findViewById<RecyclerView>(R.id.cutout_list)!!
        val layoutManager = GridLayoutManager(requireContext(), SPAN)
        // Headers take all three spans so they sit on a row of their own; every other cell takes
        // one.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = if (adapter.isHeader(position)) SPAN else 1
        }
        list.layoutManager = layoutManager
        list.adapter = adapter
        selectBar = view.findViewById(R.id.cutout_select_bar)!!
        selectBar.mCallback = this
        val folder = arguments?.getString(KEY_ALBUM_PATH)
        viewModel.mediaLiveData.observe(viewLifecycleOwner) { all ->
            adapter.setItems(all.filter { folder == null || it.path?.startsWith("$folder/") == true })
        }
        viewModel.load()
    }

    override fun onItemClick(item: MediaItem, position: Int) {
        if (adapter.selectMode) {
            // Toggles: remove returns false when the item wasn't selected, and it is then added.
            if (!adapter.selected.remove(item)) adapter.selected.add(item)
            adapter.notifyDataSetChanged()
            return
        }
        // Copied so later changes to the adapter's list don't alter what the detail screen pages
        // through.
        BaseDetailFragment.pendingItems = ArrayList(adapter.items)
        val intent = Intent(requireContext(), CutoutDetailActivity::class.java)
        intent.putExtra(BaseDetailFragment.KEY_ITEM, item)
        startActivity(intent)
    }

    override fun onItemLongClick(item: MediaItem, position: Int) {
        adapter.selectMode = true
        selectBar.visibility = View.VISIBLE
        // Reuses the click path, which now sees select mode on and selects the pressed item.
        onItemClick(item, position)
    }

    fun exitSelectMode() {
        adapter.selectMode = false
        adapter.selected.clear()
        adapter.notifyDataSetChanged()
        selectBar.visibility = View.GONE
    }

    override fun onShareClick() {
        val uris = ArrayList<Uri>(adapter.selected.map { it.getThumbnailUri()!! })
        if (uris.isEmpty()) return
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.gallery_share)))
    }

    override fun onDeleteClick() {
        // A copy, so the list handed to delete doesn't change if the selection does before the
        // dialog is confirmed.
        val items = ArrayList(adapter.selected)
        if (items.isEmpty()) return
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.gallery_delete_confirm, items.size))
            .setPositiveButton(R.string.gallery_delete) { _, _ -> viewModel.delete(items) { exitSelectMode() } }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onEditClick() {
    }

    override fun onMoreClick() {
    }

    companion object {
        const val KEY_ALBUM_PATH = "key-album-path"
        private const val SPAN = 3
    }
}
