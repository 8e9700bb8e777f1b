package videothumb

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail

/** The video's width of one frame changed (VideoThumbnailView's first layout): count frames of width. */
fun interface ItemWidthChangeListener {
    fun onItemWidthChanged(count: Int, itemWidth: Int)
}

/**
 * The frames of a video strip: one frame per thumbnail at its time offset, with an empty half screen at
 * each end (the thumbnails with Uri.EMPTY).
 */
class VideoThumbAdapter(private val context: Context, private val thumbnails: List<Thumbnail>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var halfScreenWidth = 0
    var itemWidth = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ImageView(context)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val thumbnail = thumbnails[position]
        val view = holder.itemView as ImageView
        val empty = thumbnail.uri == Uri.EMPTY
        view.layoutParams = RecyclerView.LayoutParams(if (empty) halfScreenWidth else itemWidth,
            ViewGroup.LayoutParams.MATCH_PARENT)
        if (empty) {
            view.setImageDrawable(null)
        } else {
            Glide.with(context).load(thumbnail.uri)
                .apply(RequestOptions.frameOf(thumbnail.timeOffset * 1000))
                .into(view)
        }
    }

    override fun getItemCount(): Int = thumbnails.size
}
