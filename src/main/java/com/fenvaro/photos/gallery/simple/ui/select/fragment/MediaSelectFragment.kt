/*
 * Drives a MediaAdapter whose selectMode is set on in onViewCreated, so each item shows a check
 * mark and a tap only toggles it, up to maxSelectCount. Each mediaLiveData value is filtered by
 * the media-type and GIF arguments before it reaches the adapter. The first non-empty list also
 * seeds the selection from the caller's Uris. The count label is redrawn after each reload and
 * tap, and done turns the selection into a result Intent on the activity.
 */
package com.fenvaro.photos.gallery.simple.ui.select.fragment

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.ui.media.MediaAdapter
import com.fenvaro.photos.gallery.viewmodel.GalleryViewModel

/**
 * Picks photos or videos for a caller on the timeline grid: "args-media-type" (1 all, 2 images, 4 videos),
 * "args-filter-out-gif", at most "args-max-select-count" items, the caller's "key-select-uris" chosen
 * already. A tap selects, a long press previews (SelectDetailActivity); done returns the choice as
 * "key-select-uris" (Uris), "key-select-paths" (files) and the Intent's data and clip data, then closes the
 * screen when "args-finish-activity" is set. With nothing selected, done returns nothing.
 */
open class MediaSelectFragment : Fragment(), MediaAdapter.Listener {

    protected val viewModel: GalleryViewModel by activityViewModels()
    lateinit var adapter: MediaAdapter
    private lateinit var countView: TextView

    /**
     * Read from the arguments on each access; without arguments or the key it is 9.
     */
    private val maxSelectCount: Int
        get() = arguments?.getInt(KEY_MAX_SELECT_COUNT, DEFAULT_MAX) ?: DEFAULT_MAX

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.gallery_fragment_select, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = MediaAdapter(this)
        adapter.selectMode = true
        val list = view.findViewById<RecyclerView>(R.id.select_list)!!
        val layoutManager = GridLayoutManager(requireContext(), SPAN)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Headers take all SPAN (4) columns.
            override fun getSpanSize(position: Int) = if (adapter.isHeader(position)) SPAN else 1
        }
        list.layoutManager = layoutManager
        list.adapter = adapter
        countView = view.findViewById(R.id.select_count)!!
        view.findViewById<View>(R.id.select_done)!!.setOnClickListener { done() }
        val emptyView = view.findViewById<View>(R.id.select_empty)!!
        val args = arguments ?: Bundle()
        // Only 2 and 4 narrow the list; 1 and any other value show images and videos alike.
        val mediaType = args.getInt(KEY_MEDIA_TYPE, 1)
        val noGif = args.getBoolean(KEY_FILTER_OUT_GIF)
        val chosen = args.getParcelableArrayList<Uri>(KEY_SELECT_URIS).orEmpty()
        // Captured by the observer so the caller's Uris seed the selection at most once per view;
        // a later reload does not re-add items the user cleared.
        var preselected = false
        viewModel.mediaLiveData.observe(viewLifecycleOwner) { all ->
            val shown = all.filter {
                (mediaType != 2 || it is ImageItem) && (mediaType != 4 || it is VideoItem) &&
                    !(noGif && it.mimeType == "image/gif")
            }
            adapter.setItems(shown)
            // Also skipped when the user has already selected something.
            if (!preselected && shown.isNotEmpty() && adapter.selected.isEmpty()) {
                preselected = true
                // The cap keeps grid order, not the caller's: 12 matching Uris with a maximum of 9
                // select the first 9 shown.
                adapter.selected.addAll(shown.filter { chosen.contains(it.getThumbnailUri()) }.take(maxSelectCount))
                adapter.notifyDataSetChanged()
            }
            emptyView.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
            updateCount()
        }
        if (viewModel.mediaLiveData.value == null) {
            viewModel.load()
        }
    }

    private fun updateCount() {
        countView.text = getString(R.string.gallery_select_count, adapter.selected.size, maxSelectCount)
    }

    override fun onItemClick(item: MediaItem, position: Int) {
        // Only adding is checked against the maximum, so an item can always be deselected at the
        // limit.
        if (!adapter.selected.remove(item)) {
            if (adapter.selected.size >= maxSelectCount) {
                Toast.makeText(requireContext(), getString(R.string.gallery_select_max, maxSelectCount), Toast.LENGTH_SHORT).show()
                return
            }
            adapter.selected.add(item)
        }
        adapter.notifyDataSetChanged()
        updateCount()
    }

    /** Previews the item among the list, full screen. */
    override fun onItemLongClick(item: MediaItem, position: Int) {
        // Hands the list over as the main grid does; the preview gets the item and the maximum in
        // the Intent, but not the current selection.
        BaseDetailFragment.pendingItems = ArrayList(adapter.items)
        val intent = Intent(requireContext(), SelectDetailActivity::class.java)
        intent.putExtra(BaseDetailFragment.KEY_ITEM, item)
        intent.putExtra(KEY_MAX_SELECT_COUNT, maxSelectCount)
        startActivity(intent)
    }

    /** Returns the selection to the caller. */
    fun done() {
        val selected = ArrayList(adapter.selected)
        // With nothing selected, no result is set and the screen stays open.
        if (selected.isEmpty()) return
        val uris = ArrayList<Uri>(selected.map { it.getThumbnailUri()!! })
        val result = Intent()
        result.putParcelableArrayListExtra(KEY_SELECT_URIS, uris)
        // Paths follow the Uri order; an item without a path leaves a null entry.
        result.putStringArrayListExtra(KEY_SELECT_PATHS, ArrayList(selected.map { it.path }))
        // data holds the first Uri for callers that read only one. clipData carries all of them so
        // FLAG_GRANT_READ_URI_PERMISSION covers each Uri.
        result.data = uris[0]
        val clip = ClipData.newRawUri(null, uris[0])
        for (i in 1 until uris.size) clip.addItem(ClipData.Item(uris[i]))
        result.clipData = clip
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        requireActivity().setResult(Activity.RESULT_OK, result)
        // Without this argument the result is set, but the screen stays open.
        if (arguments?.getBoolean(KEY_FINISH_ACTIVITY) == true) {
            requireActivity().finish()
        }
    }

    companion object {
        const val KEY_MEDIA_TYPE = "args-media-type"
        const val KEY_FILTER_OUT_GIF = "args-filter-out-gif"
        const val KEY_FINISH_ACTIVITY = "args-finish-activity"
        const val KEY_MAX_SELECT_COUNT = "args-max-select-count"
        const val KEY_SELECT_URIS = "key-select-uris"
        const val KEY_SELECT_PATHS = "key-select-paths"
        private const val DEFAULT_MAX = 9
        private const val SPAN = 4
    }
}
