/*
 * Flattens a list of MediaItem into grid rows. setItems inserts a String header each time sortKey
 * differs from the previous item's, so items must arrive grouped by sortKey for each day to get
 * one header. rows drives positions, view types and binding, items keeps the list without headers,
 * and selected holds the chosen items. The owner changes selectMode and selected directly and then
 * calls notifyDataSetChanged; binding redraws the badges and the check mark and passes taps back
 * through the Listener.
 */
package com.fenvaro.photos.gallery.simple.ui.media

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R

/**
 * The timeline grid: each day's header (its date) followed by its photos and videos, with a check mark on
 * the selected ones in select mode.
 */
class MediaAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The position passed is the holder's row index, which counts header rows, not an index into
     * items.
     */
    interface Listener {
        fun onItemClick(item: MediaItem, position: Int)
        fun onItemLongClick(item: MediaItem, position: Int)
    }

    /** The rows: a String for a day's header, a MediaItem for an item. */
    val rows = ArrayList<Any>()
    val items = ArrayList<MediaItem>()
    /**
     * A LinkedHashSet keeps the order items were picked in, and membership uses MediaItem's equals
     * and hashCode.
     */
    val selected = LinkedHashSet<MediaItem>()
    var selectMode = false

    fun setItems(list: List<MediaItem>) {
        items.clear()
        items.addAll(list)
        rows.clear()
        var day: String? = null
        for (item in list) {
            // For sortKeys A, A, B the rows are A, item, item, B, item. Because day starts as
            // null, leading items with a null sortKey get no header.
            if (item.sortKey != day) {
                day = item.sortKey
                rows.add(day ?: "")
            }
            rows.add(item)
        }
        // Drops selected items that are no longer in the list, so a reload after a delete does not
        // keep them.
        selected.retainAll(items.toSet())
        notifyDataSetChanged()
    }

    fun isHeader(position: Int) = rows[position] is String

    override fun getItemViewType(position: Int) = if (isHeader(position)) TYPE_HEADER else TYPE_ITEM

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = if (viewType == TYPE_HEADER) {
            inflater.inflate(R.layout.gallery_item_timeline_header, parent, false)
        } else {
            inflater.inflate(R.layout.gallery_item_media, parent, false)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        if (row is String) {
            view.findViewById<TextView>(R.id.header_title)!!.text = row
            return
        }
        val item = row as MediaItem
        val thumb = view.findViewById<ImageView>(R.id.media_thumb)!!
        // getSignature becomes part of Glide's cache key, so a changed item at the same Uri is not
        // served from the cache.
        Glide.with(thumb).load(item.getThumbnailUri()).signature(item.getSignature()!!).into(thumb)
        view.findViewById<View>(R.id.video_icon)!!.visibility = if (item is VideoItem) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.favorite_icon)!!.visibility = if (item.favorite) View.VISIBLE else View.GONE
        val check = view.findViewById<View>(R.id.check_view)!!
        check.visibility = if (selectMode) View.VISIBLE else View.GONE
        check.isSelected = selected.contains(item)
        // bindingAdapterPosition is read at click time, so it follows rows that moved after
        // binding.
        view.setOnClickListener { listener.onItemClick(item, holder.bindingAdapterPosition) }
        view.setOnLongClickListener {
            listener.onItemLongClick(item, holder.bindingAdapterPosition)
            true
        }
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
