/*
 * A frame layout that shows a preview image or video and stamps a watermark onto the preview
 * bitmap. Its layout is inflated asynchronously, and only the inflation callback assigns binding.
 * That callback sets a color foreground over the container, shows the mask and pushes the
 * watermark bar down by its own layout height. It then launches a job in the activity's lifecycle
 * scope that composes the watermark into previewBitmap and slides the bar back up. clearPreview
 * resets the media state and hides the view, and a private handler thread runs from construction
 * until the view is detached.
 */
package com.faceunity.fu_ui.widget.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import beauty.camera.sticker.photoeditor.R
import callback.FuCallback
import com.faceunity.fu_ui.adapter.PreviewAdapter
import com.faceunity.fu_ui.view.FuPreviewHost
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import kotlinx.coroutines.launch
import databinding.PreviewBinding

class PreView : FrameLayout, ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        /**
         * Starting value of mode; no other mode values are declared here.
         */
        val INITIAL_STATE = 0

    }

    var isLoaded = false
    internal var mode = INITIAL_STATE

    var mediaPath: String? = null

    private var videoUrl: String? = null

    internal var adapter: PreviewAdapter<*>? = null

    private var previewWidth = 0
    private var previewHeight = 0

    var screenWidth = 0
        private set
    var screenHeight = 0
        private set

    var onPreViewListener: OnPreViewListener? = null

    lateinit var fuCallback: FuCallback

    /**
     * Assigned only in the inflation callback, so clearPreview and both watermark animations must
     * not run before inflation has finished.
     */
    internal lateinit var binding: PreviewBinding
    internal var activity:Activity? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The view stays empty until the callback adds the inflated layout.
        AsyncLayoutInflater(context).inflate(R.layout.layout_preview,this
        ) { view: View?, _: Int, _: ViewGroup? ->
            addView(view)
            binding = PreviewBinding.bind(
                view!!
            )
            binding.preViewContainer.foreground = ColorDrawable(-0x1000000)
            binding.mask.visibility = VISIBLE
            (binding.watermarkContainer as ConstraintLayout).translationY = resources.getDimension(
                R.dimen.water_mark_recyclerview_layout_height
            )
            // Posting defers the launch to a later main-thread pass, giving activity a chance to
            // be set before the scope is first read.
            post {
                getLifecycleScope()?.launch {
                    // stamp the watermark onto the current preview and slide the watermark bar in
                    val watermark = BitmapFactory.decodeResource(resources, R.drawable.watermark2)
                    // previewBitmap is replaced by the composed copy; if it was null or recycled
                    // it becomes null and the image view is cleared.
                    previewBitmap = composeWatermark(previewBitmap, watermark)
                    binding.preview.setImageBitmap(previewBitmap)
                    animateWatermarkIn()
                }
            }
        }


    }



    /**
     * Hides the view and drops the bitmap, video URL and path so the next load starts empty.
     */
    fun clearPreview() {
        (binding.videoView as VideoView).setVideoURI(null)
        this.visibility = GONE
        previewBitmap = null
        videoUrl = null
        mediaPath = null
        // The listener is cast to FuPreviewHost, so any other listener type makes this throw
        // ClassCastException.
        onPreViewListener?.also {
            (it as FuPreviewHost).controller.apply {
                // The renderer is told the preview closed only while a render session exists, and
                // the call is posted to a handler rather than run inline.
                if (renderSession != null) {
                    previewRenderer?.apply {
                        handler.post { onPreviewClosed() }
                    }
                }
            }
        }
    }

    override fun onGlobalLayout() {
    }




    /**
     * lazy caches the first result: if activity is null or not a LifecycleOwner on first access,
     * the scope stays null for good and the watermark job never launches.
     */
    private val lifecycleScopeHolder = lazy {
        (activity as? LifecycleOwner)?.lifecycleScope
    }
    private fun getLifecycleScope(): LifecycleCoroutineScope? = lifecycleScopeHolder.value


    // 初始化子线程（只初始化一次）
    private val handlerThread = HandlerThread("PreviewHandlerThread").apply { start() }
    /**
     * The thread is started when the view is constructed and quit in onDetachedFromWindow.
     */
    private val handler = Handler(handlerThread.looper)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handlerThread.quitSafely()
    }

    internal var previewBitmap: Bitmap? = null
    /**
     * Shared by both watermark animations; true from an animation's start until it ends or is
     * cancelled.
     */
    internal var isAnimating = false
     /**
      * Snaps the bar to 0, then slides it down by the layout-height dimension over duration
      * milliseconds, the reverse of animateWatermarkIn.
      */
     fun animateWatermarkOut(duration:Long) {
        (binding.watermarkContainer as ConstraintLayout).clearAnimation()
        (binding.watermarkContainer as ConstraintLayout).translationY = 0f
        // For example, if the dimension resolves to 120 px, the bar ends 120 px below its laid-out
        // position.
        val totalDistance = resources.getDimension(
            R.dimen.water_mark_recyclerview_layout_height
        )
        (binding.watermarkContainer as ConstraintLayout).animate()
            .translationY(totalDistance)
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    isAnimating = true  // 开始时标记
                }
            })
            .start()
    }

    /**
     * Resets the bar to the full offset before animating, so the 200 ms slide always covers the
     * whole distance to 0.
     */
    private fun animateWatermarkIn() {
        (binding.watermarkContainer as ConstraintLayout).clearAnimation()
        (binding.watermarkContainer as ConstraintLayout).translationY = resources.getDimension(
            R.dimen.water_mark_recyclerview_layout_height
        )
        (binding.watermarkContainer as ConstraintLayout).animate()
            .translationY(0f)
            .setDuration(200L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    isAnimating = true
                }
            })
            .start()
    }

    /**
     * Returns null when the source is null or recycled, returns the source itself when the
     * watermark is missing or recycled, and returns null if drawing throws a RuntimeException.
     */
    private fun composeWatermark(bitmap: Bitmap?, watermark: Bitmap?): Bitmap? {
        return try {
            if (bitmap == null || bitmap.isRecycled) return null
            if (watermark == null || watermark.isRecycled) return bitmap

            val width = bitmap.width
            val height = bitmap.height
            // The output is a new bitmap of the source's size, and the source is only read.
            val composedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(composedBitmap)

            // 绘制原图
            canvas.drawBitmap(bitmap, 0f, 0f, null)

            // 绘制水印 (底部对齐)
            val watermarkLeft = 0f
            // Bottom-aligns the watermark using the watermark bitmap's own height.
            val watermarkTop = (height - watermark.height).toFloat()
            // For example, a 1080x1920 source with a 300 px tall watermark gives a top of 1620, so
            // the watermark covers rows 1620 to 1919. A watermark taller than the source gets a
            // negative top, and its upper part is clipped.
            canvas.drawBitmap(watermark, watermarkLeft, watermarkTop, null)

            canvas.save()
            canvas.restore()
            composedBitmap
        } catch (e: RuntimeException) {
            null
        }
    }

}
