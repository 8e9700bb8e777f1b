/*
 * Shows the view model's albums and then its storage roots in one list, refreshed by LiveData
 * observers tied to the view's lifecycle. selectedAlbums holds the selection. Taps and long
 * presses change it, and each change redraws the list and posts the count over EventBus. Three
 * things open media: an album tap, a root folder tap, and an album posted through
 * selectedAlbumLiveData. All three go through openMedia, which adds MediaFragment over the
 * outermost fragment.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.SelectAlbumCallback
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.widget.SelectAlbumControlBar
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.simple.base.StorageRoot
import com.fenvaro.photos.gallery.simple.ui.media.MediaFragment
import com.fenvaro.photos.gallery.viewmodel.GalleryViewModel
import event.SelectModeChangeEvent
import event.SelectSizeChangeEvent
import org.greenrobot.eventbus.EventBus

/**
 * The albums (one per bucket, with cover and counts) and the storage roots. A tap opens an album's (or a
 * root folder's) photos and videos; a long press starts select mode, with the album select bar (info,
 * select all or none, confirm, which opens the first selected album).
 */
class AlbumFragment : Fragment(), SelectAlbumCallback {

    /**
     * Scoped to the activity, so the loaded albums outlive this fragment's view and other screens
     * can post to selectedAlbumLiveData.
     */
    val albumViewModel: GalleryViewModel by activityViewModels()
    private val albums = ArrayList<AlbumItem>()
    private val roots = ArrayList<StorageRoot>()
    val selectedAlbums = ArrayList<AlbumItem>()
    val operationAlbums = ArrayList<AlbumItem>()
    var rootPage = false
    /**
     * Changed only by enterSelectMode and exitSelectMode, which also show or hide the select bar
     * and post the mode change.
     */
    var isSelectMode = false
        private set
    private lateinit var selectBar: SelectAlbumControlBar
    private val adapter = AlbumAdapter()

    /** The select-all dialog's choices: select all, unselect all. */
    val dialogItems: Array<String>
        get() = arrayOf(getString(R.string.gallery_select_all), getString(R.string.gallery_unselect_all))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.gallery_fragment_album, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.album_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        selectBar = view.findViewById(R.id.select_album_bar)!!
        // The bar reports its buttons through SelectAlbumCallback, which this fragment implements.
        selectBar.mCallback = this
        albumViewModel.albumLiveData.observe(viewLifecycleOwner) {
            albums.clear()
            albums.addAll(it)
            // A reload drops selected albums that are no longer listed. Matching goes by
            // AlbumItem's equality.
            selectedAlbums.retainAll(albums.toSet())
            adapter.notifyDataSetChanged()
        }
        albumViewModel.rootLiveData.observe(viewLifecycleOwner) {
            roots.clear()
            roots.addAll(it)
            adapter.notifyDataSetChanged()
        }
        albumViewModel.selectedAlbumLiveData.observe(viewLifecycleOwner) { album ->
            if (album != null) {
                // Cleared before opening, so the same album isn't opened again when the observer
                // re-attaches to a recreated view and receives the last value.
                albumViewModel.selectedAlbumLiveData.value = null
                openMedia(Bundle().apply { putInt(MediaFragment.KEY_BUCKET_ID, album.bucketId) })
            }
        }
        // Loads only when no albums have been posted yet; a recreated view reuses the
        // activity-scoped data.
        if (albumViewModel.albumLiveData.value == null) {
            albumViewModel.load()
        }
    }

    /** Opens the photos and videos over the screen's top fragment; back returns to the albums. */
    private fun openMedia(args: Bundle) {
        var top: Fragment = this
        // Climbs to the outermost fragment, so MediaFragment is added to that fragment's container
        // in the activity's manager rather than inside this fragment.
        while (top.parentFragment != null) top = top.requireParentFragment()
        requireActivity().supportFragmentManager.commit {
            add(top.id, MediaFragment().apply { arguments = args })
            addToBackStack(null)
        }
    }

    fun enterSelectMode() {
        isSelectMode = true
        selectBar.visibility = View.VISIBLE
        EventBus.getDefault().post(SelectModeChangeEvent(true))
    }

    fun exitSelectMode() {
        isSelectMode = false
        selectedAlbums.clear()
        selectBar.visibility = View.GONE
        adapter.notifyDataSetChanged()
        EventBus.getDefault().post(SelectModeChangeEvent(false))
    }

    /** Back in select mode leaves it. */
    fun handleBackPress() {
        exitSelectMode()
    }

    fun selectAll() {
        selectedAlbums.clear()
        selectedAlbums.addAll(albums)
        onSelectionChanged()
    }

    fun deselectAll() {
        selectedAlbums.clear()
        onSelectionChanged()
    }

    private fun onSelectionChanged() {
        adapter.notifyDataSetChanged()
        // The second argument is true only for a non-empty list that is fully selected. For
        // example, 3 albums with 3 selected gives (3, true), and 0 albums gives (0, false).
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedAlbums.size,
            albums.isNotEmpty() && selectedAlbums.size == albums.size))
    }

    private inner class AlbumAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.gallery_item_album, parent, false)) {}

        /**
         * Albums come first, then roots. With 3 albums and 2 roots, positions 0 to 2 bind albums,
         * and positions 3 and 4 bind roots[0] and roots[1].
         */
        override fun getItemCount() = albums.size + roots.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            val cover = view.findViewById<ImageView>(R.id.album_cover)!!
            val name = view.findViewById<TextView>(R.id.album_name)!!
            val count = view.findViewById<TextView>(R.id.album_count)!!
            val check = view.findViewById<View>(R.id.album_check)!!
            if (position >= albums.size) {
                val root = roots[position - albums.size]
                // Views are recycled, so any pending album cover load is cleared before the root's
                // icon is set; otherwise it could replace the icon.
                Glide.with(cover).clear(cover)
                cover.setImageResource(root.icon)
                name.text = root.name
                count.text = root.file.path
                check.visibility = View.GONE
                view.setOnClickListener {
                    openMedia(Bundle().apply { putString(MediaFragment.KEY_FOLDER, root.file.path) })
                }
                // Drops a long-press listener left by an album bound earlier to this recycled
                // view, so roots can't start select mode.
                view.setOnLongClickListener(null)
                return
            }
            val album = albums[position]
            album.cover?.let { Glide.with(cover).load(it.getThumbnailUri()).into(cover) } ?: Glide.with(cover).clear(cover)
            name.text = album.getDisplayName(view.context)
            // The count is images plus videos. Both counts must be non-null, or !! throws.
            count.text = (album.imageCount!!.get() + album.videoCount!!.get()).toString()
            check.visibility = if (isSelectMode) View.VISIBLE else View.GONE
            check.isSelected = selectedAlbums.contains(album)
            view.setOnClickListener {
                if (isSelectMode) {
                    // remove returns false when the album wasn't selected, so one tap toggles it.
                    if (!selectedAlbums.remove(album)) selectedAlbums.add(album)
                    onSelectionChanged()
                } else {
                    openMedia(Bundle().apply { putInt(MediaFragment.KEY_BUCKET_ID, album.bucketId) })
                }
            }
            view.setOnLongClickListener {
                // A long press always selects the album, never unselects it, and enters select
                // mode first when needed.
                if (!isSelectMode) enterSelectMode()
                if (!selectedAlbums.contains(album)) selectedAlbums.add(album)
                onSelectionChanged()
                true
            }
        }
    }
}
