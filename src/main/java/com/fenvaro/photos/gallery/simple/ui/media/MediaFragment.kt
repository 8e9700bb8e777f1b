/*
 * Keeps a MediaAdapter in step with the activity's GalleryViewModel. Each mediaLiveData value is
 * narrowed by bucket id or folder path and pushed to the adapter, the empty view, the fast scroll
 * bar and onLoadMediaItemListener. Selection state lives in the adapter; toggle, enterSelectMode,
 * exitSelectMode, selectAll and deselectAll change it, redraw the grid and post
 * SelectModeChangeEvent or SelectSizeChangeEvent on the default EventBus. The bottom bar calls
 * back through MediaSelectCallback. A rename that needs the user's permission waits in
 * pendingRename until onActivityResult.
 */
package com.fenvaro.photos.gallery.simple.ui.media

import android.app.Activity
import android.app.AlertDialog
import android.app.RecoverableSecurityException
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bus.EventBusUtils
import callbacks.MediaSelectCallback
import com.fenvaro.photos.gallery.common.lib.widget.SelectBottomControlBar
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.widget.FastScrollBar
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import com.fenvaro.photos.gallery.viewmodel.GalleryViewModel
import event.MemoryUpdatedEvent
import event.SelectModeChangeEvent
import event.SelectSizeChangeEvent
import host.AlbumActivityHost
import host.MediaHost
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import scale.ScaleListener

/**
 * The photos and videos of the media database on a timeline grid (all of them, or one album's with the
 * "key-bucket-id" argument): a tap opens an item full screen in the host's detail screen, a long press
 * starts select mode, whose bottom bar shares, makes a collage of, favourites, renames and deletes the
 * selected items. A pinch changes the column count; the fast scroll bar shows the days.
 */
open class MediaFragment : Fragment(), MediaAdapter.Listener, MediaSelectCallback, ScaleListener {

    /**
     * Scoped to the activity, so the list is shared with the activity's other fragments and kept
     * when this fragment's view is recreated.
     */
    protected val viewModel: GalleryViewModel by activityViewModels()
    lateinit var adapter: MediaAdapter
    lateinit var recyclerView: ScaleRecyclerView
    lateinit var layoutManager: MediaLayoutManager
    lateinit var selectBar: SelectBottomControlBar
    lateinit var fastScrollBar: FastScrollBar
    private lateinit var emptyView: TextView

    /** The item and name of a rename that waits for the user to grant access to another app's item. */
    private var pendingRename: Pair<MediaItem, ContentValues>? = null

    /** Called with each list this fragment shows. */
    var onLoadMediaItemListener: ((ArrayList<MediaItem>?) -> Unit)? = null

    /**
     * The isInitialized check lets callers ask before onViewCreated has run; the answer is then
     * false.
     */
    val isSelectMode: Boolean
        get() = ::adapter.isInitialized && adapter.selectMode

    /**
     * containsKey is checked because getInt gives 0 for a missing key, which would otherwise
     * filter to bucket 0.
     */
    private val bucketId: Int?
        get() = arguments?.takeIf { it.containsKey(KEY_BUCKET_ID) }?.getInt(KEY_BUCKET_ID)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.gallery_fragment_media, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = MediaAdapter(this)
        recyclerView = view.findViewById(R.id.media_list)!!
        layoutManager = MediaLayoutManager(requireContext(), DEFAULT_SPAN)
        layoutManager.canScroll = true
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A header takes every column; spanCount is read at lookup time, so headers follow
            // pinch changes.
            override fun getSpanSize(position: Int) = if (adapter.isHeader(position)) layoutManager.spanCount else 1
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.onScaleListener = this
        emptyView = view.findViewById(R.id.empty_view)!!

        selectBar = view.findViewById(R.id.select_bottom_bar)!!
        selectBar.mCallback = this

        fastScrollBar = view.findViewById(R.id.fast_scroll_bar)!!
        fastScrollBar.mScrollBar = view.findViewById(R.id.fast_scroll_thumb)!!
        fastScrollBar.mScrollBarTrack = view.findViewById(R.id.fast_scroll_track)!!
        fastScrollBar.mData = view.findViewById(R.id.fast_scroll_date)!!
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                moveScrollThumb()
            }
        })
        fastScrollBar.mScrollBar.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_MOVE || event.actionMasked == MotionEvent.ACTION_DOWN) {
                // rawY and the bar's on-screen top are both screen coordinates. With the bar at y
                // 200 and 1000 high, a touch at 700 gives 0.5. The divisor is kept at least 1 for
                // the time before the bar is laid out.
                val barTop = IntArray(2).also { fastScrollBar.getLocationOnScreen(it) }[1]
                val fraction = ((event.rawY - barTop) / fastScrollBar.height.coerceAtLeast(1)).coerceIn(0f, 1f)
                scrollToFraction(fraction)
            }
            // Returning true consumes ACTION_DOWN, so the later moves reach this listener.
            true
        }

        viewModel.mediaLiveData.observe(viewLifecycleOwner) { list ->
            val folder = arguments?.getString(KEY_FOLDER)
            // A bucket id wins over a folder path. The trailing slash keeps folder /a/b from
            // matching /a/bc/x.jpg, while files in subfolders such as /a/b/c/x.jpg are included.
            val shown = bucketId?.let { id -> ArrayList(list.filter { it.bucketId == id }) }
                ?: folder?.let { path -> ArrayList(list.filter { it.path?.startsWith("$path/") == true }) } ?: list
            adapter.setItems(shown)
            emptyView.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
            fastScrollBar.setItems(shown)
            onLoadMediaItemListener?.invoke(shown)
            // setItems may have dropped vanished items from the selection, so the bar and the
            // count are refreshed.
            if (adapter.selectMode) onSelectionChanged()
        }
        // Loads only when nothing is cached; a recreated view gets the cached list through
        // observe.
        if (viewModel.mediaLiveData.value == null) {
            viewModel.load()
        }
    }

    /** Scrolls the list to the item at [fraction] of it (the fast scroll bar's drag). */
    fun scrollToFraction(fraction: Float) {
        if (adapter.itemCount == 0) return
        // Positions span rows, headers included: with 101 rows, a fraction of 0.5 gives row 50.
        val position = (fraction * (adapter.itemCount - 1)).toInt()
        layoutManager.scrollToPositionWithOffset(position, 0)
        val row = adapter.rows[position]
        fastScrollBar.mData.text = if (row is MediaItem) row.title else row as String
    }

    private fun moveScrollThumb() {
        // range is the distance the list can scroll; it is 0 or less when everything fits, and the
        // thumb then stays put. With offset 500 and range 2000, a 1000 high bar and a 100 high
        // thumb, translationY is 0.25 × 900 = 225.
        val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
        if (range <= 0) return
        val fraction = recyclerView.computeVerticalScrollOffset().toFloat() / range
        fastScrollBar.scrollbar.translationY = fraction * (fastScrollBar.height - fastScrollBar.scrollbar.height)
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so MemoryUpdatedEvent reloads only reach a started
        // fragment.
        EventBusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
    }

    /** The media changed (a delete, or a scan after access was granted): reload. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        viewModel.load()
    }

    override fun onItemClick(item: MediaItem, position: Int) {
        if (adapter.selectMode) {
            toggle(item)
            return
        }
        // MediaHost is tried first, then AlbumActivityHost; with neither, a tap outside select
        // mode does nothing.
        val detailClass = (activity as? MediaHost)?.detailActivityClass
            ?: (activity as? AlbumActivityHost)?.detailActivityClass ?: return
        // The whole list goes to the detail screen through this shared field rather than the
        // Intent. It is copied so later adapter changes leave it as it was, and it must be set
        // before startActivity.
        BaseDetailFragment.pendingItems = ArrayList(adapter.items)
        val intent = Intent(requireContext(), detailClass)
        intent.putExtra(BaseDetailFragment.KEY_ITEM, item)
        // An index into items, not the row position, which counts headers.
        intent.putExtra(BaseDetailFragment.KEY_POSITION, adapter.items.indexOf(item))
        startActivity(intent)
    }

    override fun onItemLongClick(item: MediaItem, position: Int) {
        if (!adapter.selectMode) {
            // A long press enters select mode and selects the pressed item; in select mode it
            // toggles like a tap.
            enterSelectMode()
        }
        toggle(item)
    }

    private fun toggle(item: MediaItem) {
        // remove returns false when the item is absent, so one call either removes or adds.
        if (!adapter.selected.remove(item)) adapter.selected.add(item)
        adapter.notifyDataSetChanged()
        onSelectionChanged()
    }

    fun enterSelectMode() {
        adapter.selectMode = true
        adapter.notifyDataSetChanged()
        selectBar.visibility = View.VISIBLE
        EventBus.getDefault().post(SelectModeChangeEvent(true))
        onSelectionChanged()
    }

    fun exitSelectMode() {
        adapter.selectMode = false
        // Clearing here means the next select mode starts with nothing selected.
        adapter.selected.clear()
        adapter.notifyDataSetChanged()
        selectBar.visibility = View.GONE
        EventBus.getDefault().post(SelectModeChangeEvent(false))
    }

    fun selectAll() {
        // Adds from items, not rows, so headers are never selected.
        adapter.selected.addAll(adapter.items)
        adapter.notifyDataSetChanged()
        onSelectionChanged()
    }

    fun deselectAll() {
        adapter.selected.clear()
        adapter.notifyDataSetChanged()
        onSelectionChanged()
    }

    val selectedItems: ArrayList<MediaItem>
        get() = ArrayList(adapter.selected)

    private fun onSelectionChanged() {
        selectBar.updateButtons(selectedItems)
        EventBus.getDefault().post(SelectSizeChangeEvent(adapter.selected.size,
            adapter.items.isNotEmpty() && adapter.selected.size == adapter.items.size))
    }

    override fun spanAdd() {
        // Lowers the column count by one, not below MIN_SPAN (2); spanReduce raises it, not above
        // MAX_SPAN (6).
        if (layoutManager.spanCount > MIN_SPAN) setSpanCount(layoutManager.spanCount - 1)
    }

    override fun spanReduce() {
        if (layoutManager.spanCount < MAX_SPAN) setSpanCount(layoutManager.spanCount + 1)
    }

    private fun setSpanCount(count: Int) {
        layoutManager.spanCount = count
        // Rebinds every row so each lays out under the new column count.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    override fun onShare() {
        val uris = ArrayList<Uri>(selectedItems.map { it.getThumbnailUri()!! })
        // One Uri goes as a single EXTRA_STREAM with ACTION_SEND, several as a list with
        // ACTION_SEND_MULTIPLE.
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.type = if (selectedItems.all { it is ImageItem }) "image/*" else "video/*"
        // Lets the chosen app read the content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.gallery_share)))
    }

    /** Opens the selected photos (2 to 9) in the app's collage editor. */
    override fun onCollage() {
        val uris = ArrayList<Uri>(selectedItems.map { it.getThumbnailUri()!! })
        // setPackage limits the match to this app's own package; if nothing there handles the
        // action, a toast shows instead.
        val intent = Intent(ACTION_COLLAGE).setPackage(requireContext().packageName)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(requireContext(), R.string.gallery_no_collage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFavorite(favorite: Boolean) {
        viewModel.setFavorite(selectedItems, favorite)
        adapter.notifyDataSetChanged()
    }

    override fun onDelete() {
        // Taken when the dialog opens, so the delete acts on what was selected then.
        val items = selectedItems
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.gallery_delete_confirm, items.size))
            .setPositiveButton(R.string.gallery_delete) { _, _ -> viewModel.delete(items) { exitSelectMode() } }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onMore(view: View) {
        val menu = PopupMenu(requireContext(), view)
        // Enabled only when exactly one item is selected. The click listener does not check which
        // menu item was tapped, since the menu has one entry.
        menu.menu.add(0, MENU_RENAME, 0, R.string.gallery_rename).isEnabled = adapter.selected.size == 1
        menu.setOnMenuItemClickListener {
            rename(selectedItems[0])
            true
        }
        menu.show()
    }

    /** The bar's Rename button, like the More menu's, renames a single selected item. */
    override fun onRename() {
        if (adapter.selected.size == 1) rename(selectedItems[0])
    }

    /** Asks for a new name and renames the item in MediaStore. */
    fun rename(item: MediaItem) {
        val input = EditText(requireContext())
        input.setText(item.displayName)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.gallery_rename)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, input.text.toString())
                try {
                    applyRename(item, values)
                } catch (e: RecoverableSecurityException) {
                    // Another app's item: the user is asked for access, and onActivityResult renames it.
                    pendingRename = item to values
                    // The exception carries the system's permission prompt; its result comes back
                    // to onActivityResult with REQUEST_RENAME_ACCESS.
                    startIntentSenderForResult(e.userAction.actionIntent.intentSender, REQUEST_RENAME_ACCESS, null, 0, 0, 0, null)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Writes the new name to MediaStore, ends select mode and rescans. */
    private fun applyRename(item: MediaItem, values: ContentValues) {
        // The update targets the item's Uri from getThumbnailUri; for an item the app may not
        // write, this throws the RecoverableSecurityException that rename catches.
        requireContext().contentResolver.update(item.getThumbnailUri()!!, values, null, null)
        exitSelectMode()
        viewModel.rescan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // pendingRename is cleared before the result is checked, so a refusal or another request
        // drops the rename; with none pending, nothing happens.
        val (item, values) = pendingRename ?: return
        pendingRename = null
        if (requestCode == REQUEST_RENAME_ACCESS && resultCode == Activity.RESULT_OK) {
            applyRename(item, values)
        }
    }

    override fun onRecover() {
    }

    override fun onDecrypt() {
    }

    companion object {
        /**
         * Argument keys: a bucket id filters by bucketId, a folder path by path prefix.
         */
        const val KEY_BUCKET_ID = "key-bucket-id"
        const val KEY_FOLDER = "key-folder-path"
        const val ACTION_COLLAGE = "com.fenvaro.photos.action.COLLAGE"
        private const val MENU_RENAME = 1
        private const val REQUEST_RENAME_ACCESS = 2
        /**
         * Starting column count, kept between MIN_SPAN and MAX_SPAN by pinches.
         */
        private const val DEFAULT_SPAN = 4
        private const val MIN_SPAN = 2
        private const val MAX_SPAN = 6
    }
}
