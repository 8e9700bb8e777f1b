/*
 * A horizontal list of video frame thumbnails at evenly spaced time offsets, with a placeholder
 * item holding an empty URI at each end. loadThumbnails rebuilds the shared Thumbnail list once
 * per distinct URI. On the first layout, the view takes half its width and an item width from it,
 * creates a VideoThumbAdapter over that same list, and reports the item width to the listener.
 * Because the adapter holds the same list, later loads need only notifyDataSetChanged, and loads
 * made before the first layout appear once the adapter is created.
 */
package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.res.Configuration
import kotlin.math.max
import kotlin.math.min
import videothumb.ItemWidthChangeListener
import videothumb.VideoThumbAdapter

class VideoThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Zero means unset; the getter then falls back to screen size: 1080 by 2400 in portrait gives
     * 540.
     */
    var mHalfScreenWidth: Int = 0
        get() {
            if (field == 0) {
                val screenHeight = Resources.getSystem().displayMetrics.heightPixels
                // In landscape it takes the longer screen side, the shorter otherwise.
                field = if ((context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    max(Resources.getSystem().displayMetrics.widthPixels, screenHeight) / 2
                } else {
                    min(Resources.getSystem().displayMetrics.widthPixels, screenHeight) / 2
                }
            }
            return field
        }
    /**
     * Fallback uses the same ratios as onLayout: the longer side over 16 in landscape (2400 gives
     * 150), the shorter over 8 in portrait (1080 gives 135).
     */
    var mItemWidth: Int = 0
        get() {
            if (field == 0) {
                val screenHeight = Resources.getSystem().displayMetrics.heightPixels
                field = if ((context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    max(Resources.getSystem().displayMetrics.widthPixels, screenHeight) / 16
                } else {
                    min(Resources.getSystem().displayMetrics.widthPixels, screenHeight) / 8
                }
            }
            return field
        }

    private var sourceUri: Uri? = null
    private var thumbCount = 0
    var mItemWidthChangeListener: ItemWidthChangeListener? = null

    /**
     * Keeps the sizing and adapter setup to the first layout only.
     */
    private var needsAdapterSetup = true
    private val thumbnails = ArrayList<Thumbnail>()

    init {
        setHasFixedSize(true)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun loadThumbnails(uri: Uri, duration: Long, count: Int) {
        // A repeated URI skips the reload, even if duration or count differ.
        if (TextUtils.equals(uri.toString(), sourceUri?.toString())) return
        sourceUri = uri
        thumbCount = count
        thumbnails.clear()
        for (i in 0 until count) {
            val thumbnail = Thumbnail()
            thumbnail.uri = uri
            // Offset is i times duration over count: 10000 and 4 give 0, 2500, 5000 and 7500. A
            // count of 0 leaves only the two placeholders.
            thumbnail.timeOffset = (duration * (i * 1f / count)).toLong()
            thumbnails.add(thumbnail)
        }
        val emptyUri = Uri.EMPTY

        // Empty placeholder items at both ends of the list
        Thumbnail().let {
            it.uri = emptyUri
            it.timeOffset = 0
            // Inserting at index 0 shifts the real frames to indices 1 through count, so the list
            // holds count plus 2 items.
            thumbnails.add(0, it)
        }

        Thumbnail().let {
            it.uri = emptyUri
            it.timeOffset = duration
            thumbnails.add(it)
        }

        // Before the first layout no adapter exists, so there is nothing to notify.
        adapter?.notifyDataSetChanged()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (needsAdapterSetup) {
            // e.g. a width of 1080 gives 540 and an item width of 135, or 67 in landscape.
            mHalfScreenWidth = (r - l) / 2
            mItemWidth = if ((context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                mHalfScreenWidth / 8
            } else {
                mHalfScreenWidth / 4
            }
            // An adapter set from outside is kept and does not receive these sizes.
            if (adapter == null) {
                adapter = VideoThumbAdapter(context, thumbnails).apply {
                    this.halfScreenWidth = this@VideoThumbnailView.mHalfScreenWidth
                    this.itemWidth = this@VideoThumbnailView.mItemWidth
                }
            }
            // Sizes are not recomputed on later layouts, even if the width changes.
            needsAdapterSetup = false
            // Reports 0 as the count if no load has happened yet.
            mItemWidthChangeListener?.onItemWidthChanged(thumbCount, mItemWidth)
        }
    }
}
