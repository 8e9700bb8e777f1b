/*
 * Pages through a list of media items in a ViewPager2, one child fragment per item. onViewCreated
 * wires the pager, the dismiss layout and the bottom bar, then calls loadItems, which subclasses
 * override to supply a list through setItems. setItems, page changes and deletions all end in
 * updateBar, which shows the current item's favourite state and name. Deletion goes through a
 * fragment-scoped GalleryViewModel, then removes the item from both the shown list and
 * pendingItems.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import callback.BottomBarCallback
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.viewmodel.GalleryViewModel
import views.DismissListener

/**
 * Photos and videos full screen: swipe between them, swipe down to close; the bottom bar shares, edits,
 * deletes (from MediaStore) and favourites the item shown. Subclasses say where the items come from
 * (setItems); by default the list that opened the screen (pendingItems, or the "key-item" extra alone) at
 * "key-position".
 */
open class BaseDetailFragment : Fragment(), DetailViewCallback, BottomBarCallback, DismissListener {

    val items = ArrayList<MediaItem>()
    lateinit var pager: ViewPager2
    lateinit var bottomBar: GalleryDetailBottomControlBar
    lateinit var dismissLayout: DismissFrameLayout
    private lateinit var pageAdapter: PageAdapter
    /**
     * Scoped to this fragment rather than the activity, and created on first use.
     */
    private val galleryViewModel: GalleryViewModel by lazy { ViewModelProvider(this)[GalleryViewModel::class.java] }

    /** The layout: the pager in a DismissFrameLayout, with a bottom bar (detail_bottom_bar). */
    open val layoutId: Int
        get() = R.layout.gallery_fragment_detail

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pager = view.findViewById(R.id.detail_pager)!!
        pageAdapter = PageAdapter()
        pager.adapter = pageAdapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateBar()
            }
        })
        dismissLayout = view.findViewById(R.id.dismiss_layout)!!
        dismissLayout.setDismissListener(this)
        bottomBar = view.findViewById(R.id.detail_bottom_bar)!!
        bottomBar.mCallback = this
        bottomBar.favoriteView.setOnClickListener {
            getCurrentItem()?.let {
                // Saves the flipped flag, then refreshes the bar from the item's favourite field.
                GalleryViewModel.saveFavorite(requireContext(), it, !it.favorite)
                updateBar()
            }
        }
        view.findViewById<Toolbar>(R.id.detail_toolbar)!!.setNavigationOnClickListener { requireActivity().finish() }
        // Runs last, since setItems notifies the page adapter and updateBar writes to the bottom
        // bar, both set above.
        loadItems()
    }

    /** Shows the list that opened the screen, at the item tapped. */
    open fun loadItems() {
        val args = arguments ?: Bundle()
        // Unparcelling MediaItem and its subclasses needs their class loader on the bundle.
        args.classLoader = MediaItem::class.java.classLoader
        val item = args.getParcelable<MediaItem>(KEY_ITEM)
        // pendingItems is used only when it holds the opened item; otherwise the item alone, or an
        // empty list when none was passed. For example, pendingItems [a, b, c] with item b gives
        // [a, b, c] at position 1, while item d gives [d] at 0.
        val list = pendingItems?.takeIf { item != null && it.contains(item) } ?: listOfNotNull(item)
        val position = list.indexOf(item).coerceAtLeast(0)
        setItems(list, position)
    }

    /** Shows [list] from [position]. */
    fun setItems(list: List<MediaItem>, position: Int) {
        items.clear()
        items.addAll(list)
        // Favourite flags are reloaded from storage for every item each time a list is set.
        for (item in items) {
            item.favorite = GalleryViewModel.isFavorite(requireContext(), item)
        }
        pageAdapter.notifyDataSetChanged()
        pager.setCurrentItem(position, false)
        updateBar()
    }

    private fun updateBar() {
        val item = getCurrentItem() ?: return
        bottomBar.mFavorited = item.favorite
        view?.findViewById<Toolbar>(R.id.detail_toolbar)?.title = item.displayName
    }

    /**
     * Null before the view is created, when the list is empty, or when the pager's position is
     * past its end.
     */
    override fun getCurrentItem(): MediaItem? = if (::pager.isInitialized) items.getOrNull(pager.currentItem) else null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onVideoViewMeasured(width: Int, height: Int) {
    }

    override fun onShareClick() {
        val item = getCurrentItem() ?: return
        val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, item.getThumbnailUri())
            .setType(if (item is ImageItem) "image/*" else "video/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.gallery_share)))
    }

    override fun onEditClick() {
        val item = getCurrentItem() ?: return
        val intent = Intent(Intent.ACTION_EDIT)
            .setDataAndType(item.getThumbnailUri(), if (item is ImageItem) "image/*" else "video/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.gallery_edit)))
    }

    override fun onDeleteClick() {
        val item = getCurrentItem() ?: return
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.gallery_delete_confirm, 1))
            .setPositiveButton(R.string.gallery_delete) { _, _ ->
                galleryViewModel.delete(listOf(item)) { onItemDeleted(item) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** The item is gone: shows the next one, or closes when none is left. */
    private fun onItemDeleted(item: MediaItem) {
        // Dropped from pendingItems too, the list loadItems checks the opened item against.
        pendingItems?.remove(item)
        val position = items.indexOf(item)
        // The callback can arrive after the fragment is detached or after the item has already
        // left the list; either way nothing changes.
        if (position < 0 || !isAdded) return
        items.removeAt(position)
        if (items.isEmpty()) {
            requireActivity().finish()
        } else {
            pageAdapter.notifyDataSetChanged()
            // Keeps the same index, clamped to the last page: deleting c at 2 from [a, b, c] shows
            // b at 1, while deleting b at 1 shows c.
            pager.setCurrentItem(position.coerceAtMost(items.size - 1), false)
            updateBar()
        }
    }

    override fun onMoreClick() {
        val item = getCurrentItem() ?: return
        val menu = PopupMenu(requireContext(), bottomBar.mMoreLayout)
        // The single entry's label follows the current state; a click replays the bar's favourite
        // button, so both toggle the same way.
        menu.menu.add(if (item.favorite) R.string.gallery_unfavorite else R.string.gallery_favorite)
        menu.setOnMenuItemClickListener {
            bottomBar.favoriteView.performClick()
            true
        }
        menu.show()
    }

    override fun canDrag() = true

    override fun canScroll() = true

    /**
     * Lets the view be dragged by up to its full height; 0 before there is a view.
     */
    override fun minDragOffset() = -(view?.height ?: 0).toFloat()

    /** Dragged down a quarter of the screen: close; less: the background fades as it goes. */
    override fun onScaleChanged(scale: Float) {
        if (scale >= DISMISS_SCALE) {
            requireActivity().finish()
        } else {
            // The background fades linearly: at scale 0.1 alpha is 255 * (1 - 0.4) = 153, and at 0
            // it stays fully opaque.
            view?.background?.alpha = (255 * (1 - scale / DISMISS_SCALE)).toInt().coerceIn(0, 255)
        }
    }

    override fun onOffsetChanged(offset: Float) {
    }

    private inner class PageAdapter : FragmentStateAdapter(this) {
        override fun getItemCount() = items.size

        override fun createFragment(position: Int): Fragment = DetailPageFragment.newInstance(items[position])

        /**
         * Stable ids from the item's key, so after a deletion notifyDataSetChanged keeps the pages
         * of the remaining items; containsItem uses the same mapping so the adapter can drop
         * fragments whose ids are gone.
         */
        override fun getItemId(position: Int) = GalleryViewModel.key(items[position]).hashCode().toLong()

        override fun containsItem(itemId: Long) = items.any { GalleryViewModel.key(it).hashCode().toLong() == itemId }
    }

    companion object {
        const val KEY_ITEM = "key-item"
        const val KEY_POSITION = "key-position"
        private const val DISMISS_SCALE = 0.25f

        /** The list a grid opened the detail screen from (too long for the intent). */
        @JvmStatic
        var pendingItems: ArrayList<MediaItem>? = null
    }
}
