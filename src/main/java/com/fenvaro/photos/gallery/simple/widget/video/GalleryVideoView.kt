/*
 * Plays a video on a TextureView by handing its Surface and a Uri to the player from
 * PlayerController, and sizes itself to the video's aspect ratio. Playback is set up in openVideo,
 * which runs both when a Uri is set and when the surface texture becomes available. It goes ahead
 * only once both exist, so the two can arrive in either order. When the texture is destroyed the
 * view keeps it and reattaches it on the next open. The player reports the video size, which
 * triggers a new measure whose result goes to the detail page's callback; it also reports errors,
 * which are shown as a dialog.
 */
package com.fenvaro.photos.gallery.simple.widget.video

import E5.LayoutChangedListener
import h9.ProgressListener
import android.app.AlertDialog
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.fenvaro.photos.gallery.simple.ui.detail.DetailPageFragment
import com.fenvaro.photos.gallery.simple.ui.detail.DetailViewCallback

class GalleryVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    companion object {
        /**
         * Zero marks the video size as unknown. onMeasure keeps default sizing until both
         * dimensions are positive.
         */
        private const val DEFAULT_VALUE = 0
    }

    private var videoUri: Uri? = null
    private var looping = false
    /**
     * Built from the application context, so the controller is not handed this view's context.
     */
    private val playerHolder =
        PlayerController.getInstance(context.applicationContext)

    private var videoWidth = DEFAULT_VALUE
    private var videoHeight = DEFAULT_VALUE


    private var alertDialog: AlertDialog? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    var mLayoutChangedListener: LayoutChangedListener? = null

    /**
     * Stores the size the player reports and requests layout so onMeasure can fit the aspect
     * ratio.
     */
    private val sizeChangedListener = MediaPlayer.OnVideoSizeChangedListener { _, width, height ->
        videoWidth = width
        videoHeight = height
        requestLayout()
    }
    /**
     * Posts to the main looper so the dialog is built on the UI thread. Dismissing any earlier
     * dialog keeps only one on screen. Returning true marks the error as handled for MediaPlayer,
     * so it does not follow with a completion callback.
     */
    private val errorListener = MediaPlayer.OnErrorListener { _, _, _ ->
        mainHandler.post {
            alertDialog?.dismiss()
            alertDialog = AlertDialog.Builder(context)
                .setMessage(com.fenvaro.photos.gallery.simple.R.string.gallery_video_error)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        true
    }

    private var surface: Surface? = null
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Set when the texture is destroyed; it tells openVideo to reattach the kept texture.
     */
    private var surfaceDestroyed = false


    init {
        // The view is its own texture listener, so surface events lead into openVideo.
        surfaceTextureListener = this

        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var width = getDefaultSize(videoWidth, widthMeasureSpec)
        var height = getDefaultSize(videoHeight, heightMeasureSpec)
        // Fit the measured size to the video's aspect ratio within the measure specs
        if (videoWidth > DEFAULT_VALUE && videoHeight > DEFAULT_VALUE) {

            val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
            width = MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
            height = MeasureSpec.getSize(heightMeasureSpec)

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Both sides are EXACTLY, so one side shrinks to keep the ratio. For example, with
                // 1080x1920 and a 1920x1080 video, 1920*1920 > 1080*1080, so height becomes
                // 1080*1080/1920 = 607 by integer division.
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // Only the width is fixed, so the height follows the ratio. If that height would
                // exceed an AT_MOST limit, the width shrinks instead to fit the limit.
                val newHeight = width * videoHeight / videoWidth
                if (heightSpecMode == MeasureSpec.AT_MOST && newHeight > height) {
                    width = videoWidth * height / videoHeight
                } else {
                    height = newHeight
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                val newWidth = height * videoWidth / videoHeight
                if (widthSpecMode == MeasureSpec.AT_MOST && newWidth > width) {
                    height = videoHeight * width / videoWidth
                } else {
                    width = newWidth
                }
            } else {
                // Neither side is fixed, so sizing starts from the video's own size and scales
                // down to any AT_MOST bound on the height, then on the width.
                var newWidth: Int
                if (heightSpecMode == MeasureSpec.AT_MOST && videoHeight > height) {
                    newWidth = height * videoWidth / videoHeight
                } else {
                    newWidth = videoWidth
                    height = videoHeight
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && newWidth > width) {
                    height = videoHeight * width / videoWidth
                } else {
                    width = newWidth
                }
            }
        }

        setMeasuredDimension(width, height)
        // Sends the final size to the detail page's view holder callback. The casts require the
        // listener to be a DetailPageFragment and the callback a DetailViewCallback.
        mLayoutChangedListener?.let {
            (it as DetailPageFragment).detailViewHolder?.let { vh ->
                (vh.callback as DetailViewCallback).onVideoViewMeasured(width, height)
            }
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // A different texture replaces the kept one, so the old one is released; the same texture
        // is kept as is.
        if (surfaceTexture !== surface) surfaceTexture?.release()
        surfaceTexture = surface
        this.surface = Surface(surface)
        openVideo()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        this.surface?.release()
        this.surface = null
        surfaceDestroyed = true
        // Returning false tells TextureView not to release the SurfaceTexture, so openVideo can
        // reattach it; only the Surface wrapper is released here.
        return false
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    fun setLoop(isLoop : Boolean){
        // Stored so the next openVideo applies it as well.
        looping = isLoop
        playerHolder.setLoopingAndApply(isLoop)
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        playerHolder.setOnCompletionListener(listener)
    }

    fun setOnInfoListener(listener: MediaPlayer.OnInfoListener) {
        playerHolder.setOnInfoListener(listener)
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        playerHolder.setOnPreparedListener(listener)
    }

    fun setOnProgressListener(listener: ProgressListener){
        playerHolder.setProgressListener(listener)
    }

    /**
     * Pauses rather than releasing the player, and lets the screen turn off.
     */
    fun stopPlayback() {
        playerHolder.pause()
        setKeepScreenOn(false)
    }

    fun setVolume(volume: Float) {
        // Only exactly zero mutes; any other volume unmutes without setting a level.
        playerHolder.setMuted(volume == 0f)
    }

    fun startPlayback() {
        playerHolder.start()
        setKeepScreenOn(true)
    }

    /** The video to play: opened as soon as the view's surface is there. */
    fun setVideoUri(uri: Uri) {
        videoUri = uri
        openVideo()
    }

    private fun openVideo() {

        // Reattaches the texture kept after destruction when the view has none, and wraps it in a
        // fresh Surface because the old one was released.
        if (surfaceDestroyed && surfaceTexture != null && getSurfaceTexture() == null) {
            setSurfaceTexture(surfaceTexture!!)
            surface = Surface(surfaceTexture!!)
        }

        surfaceDestroyed = false
        // If either the Uri or the surface is missing, the other trigger calls this again later.
        videoUri ?: return
        surface ?: return

        playerHolder.run {
            // Listeners and looping are set before the data source and prepare.
            setOnVideoSizeChangedListener(sizeChangedListener)
            setOnErrorListener(errorListener)
            setLooping(looping)

            setDataSource(videoUri!!)
            setSurface(surface!!)
            prepare()
        }
    }
}
