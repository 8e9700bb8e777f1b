/*
 * Shows one MediaItem taken from the arguments that newInstance writes under
 * BaseDetailFragment.KEY_ITEM. onViewCreated loads the item's thumbnail with Glide and shows the
 * play button only for a VideoItem. The button runs playVideo, which swaps the button for the
 * GalleryVideoView and the frame strip. Playback starts once the view reports it is prepared, and
 * the view is kept in videoView so onPause can stop it.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.video.GalleryVideoView
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView
import E5.LayoutChangedListener

/**
 * One item of a detail screen: a photo, or a video's first frame with a play button that plays it in a
 * GalleryVideoView above the strip of its frames.
 */
class DetailPageFragment : Fragment(), LayoutChangedListener {

    /** Ties the page to its detail screen (the callback), which hears of the video's size. */
    class DetailViewHolder(val callback: DetailViewCallback?)

    /**
     * Built in onViewCreated; its callback is null when the parent fragment does not implement
     * DetailViewCallback.
     */
    var detailViewHolder: DetailViewHolder? = null
    lateinit var item: MediaItem
    /**
     * Stays null until play is tapped, so onPause has nothing to stop before then.
     */
    var videoView: GalleryVideoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.gallery_item_detail_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // Set before reading so the Bundle can rebuild MediaItem subclasses such as VideoItem with
        // the app's class loader.
        args.classLoader = MediaItem::class.java.classLoader
        // newInstance writes this key; arguments without it make the !! throw, and no arguments at
        // all make requireArguments throw.
        item = args.getParcelable(BaseDetailFragment.KEY_ITEM)!!
        detailViewHolder = DetailViewHolder(parentFragment as? DetailViewCallback)
        val image = view.findViewById<ImageView>(R.id.detail_image)!!
        Glide.with(image).load(item.getThumbnailUri()).into(image)
        val play = view.findViewById<View>(R.id.detail_play)!!
        play.visibility = if (item is VideoItem) View.VISIBLE else View.GONE
        play.setOnClickListener { playVideo(view) }
    }

    /** Plays the video from the start, over its first frame. */
    fun playVideo(view: View) {
        // The cast holds because the play button is visible only for a VideoItem.
        val video = item as VideoItem
        val player = PlayerController.getInstance(requireContext().applicationContext)
        player.bindLifecycle(viewLifecycleOwner)
        view.findViewById<View>(R.id.detail_play)!!.visibility = View.GONE
        val videoView = view.findViewById<GalleryVideoView>(R.id.detail_video)!!
        videoView.visibility = View.VISIBLE
        videoView.mLayoutChangedListener = this
        // Set before setVideoUri so playback starts as soon as the view is prepared.
        videoView.setOnPreparedListener { videoView.startPlayback() }
        videoView.setVideoUri(video.getThumbnailUri())
        this.videoView = videoView
        val frames = view.findViewById<VideoThumbnailView>(R.id.detail_frames)!!
        frames.visibility = View.VISIBLE
        // Asks the strip for FRAME_COUNT (8) frames spread over video.duration.
        frames.loadThumbnails(video.getThumbnailUri(), video.duration, FRAME_COUNT)
    }

    override fun onPause() {
        super.onPause()
        videoView?.stopPlayback()
    }

    companion object {
        private const val FRAME_COUNT = 8

        fun newInstance(item: MediaItem) = DetailPageFragment().apply {
            arguments = Bundle().apply { putParcelable(BaseDetailFragment.KEY_ITEM, item) }
        }
    }
}
