/*
 * Serves as the bottom action bar for a multi-selection screen. After inflation it binds its
 * action layouts and icon views, sends layout clicks to `mCallback`, and enables or disables
 * actions to match the current selection. `isPrivate`, `isRecycler` and `setSelectAlbum` switch it
 * into narrower modes by hiding the general actions and showing mode-specific ones.
 * `updateButtons` reads those flags to pick its rules and also computes `allFavorite`, which the
 * favorite click then toggles. Every mode setter and `updateButtons` touch `lateinit` views, so
 * they must run only after `onFinishInflate`.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import callbacks.MediaSelectCallback
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

class SelectBottomControlBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private lateinit var mShareLayout: LinearLayout
    private lateinit var mCollageLayout: ViewGroup
    private lateinit var mFavoriteLayout: LinearLayout
    private lateinit var mRenameLayout: LinearLayout
    private lateinit var mDeleteLayout: LinearLayout
    private lateinit var mMoreLayout: LinearLayout
    private lateinit var mRecoverLayout: LinearLayout
    private lateinit var mDecryptLayout: LinearLayout

    private lateinit var mShareView: View
    private lateinit var mCollageView: View
    private lateinit var mCollageAdIcon: View
    private lateinit var mFavoriteView: View
    private lateinit var mRenameView: View
    private lateinit var mDeleteView: View
    private lateinit var mMoreView: View
    private lateinit var mRecoverView: View
    private lateinit var mDecryptView: View

    /**
     * Setting this before inflation finishes throws UninitializedPropertyAccessException, because
     * the setter reaches the `lateinit` `mCollageLayout`.
     */
    var showCollage: Boolean = true
        set(value) {
            field = value
            mCollageLayout.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Only `true` changes visibility; assigning `false` stores the flag but leaves every view as
     * it was.
     */
    var isPrivate: Boolean = false
        set(value) {
            field = value
            if (value) {
                mShareLayout.visibility = GONE
                mCollageLayout.visibility = GONE
                mMoreLayout.visibility = GONE
                mFavoriteLayout.visibility = GONE
                mDeleteLayout.visibility = VISIBLE
                mDecryptLayout.visibility = VISIBLE
            }
        }

    /**
     * Delete visibility is left untouched here, unlike `isPrivate`, so it keeps whatever the
     * layout declared.
     */
    var isRecycler: Boolean = false
        set(value) {
            field = value
            if (value) {
                mShareLayout.visibility = GONE
                mCollageLayout.visibility = GONE
                mMoreLayout.visibility = GONE
                mFavoriteLayout.visibility = GONE
                mRecoverLayout.visibility = VISIBLE
            }
        }

    var mCallback: MediaSelectCallback? = null

    /**
     * True when every item in the last selection passed to `updateButtons` is a favorite; it
     * decides whether the next favorite click adds or removes.
     */
    private var allFavorite: Boolean = false

    /**
     * `isRecycler` is checked before `isPrivate`, so when both are set the recycler rules win.
     */
    fun updateButtons(mediaItems: ArrayList<MediaItem>) {
        if (isRecycler) {
            val enable = mediaItems.isNotEmpty()
            mRecoverView.isEnabled = enable
            mRecoverLayout.isEnabled = enable

            // The delete state is applied through each view's message queue, so it takes effect
            // after the recover state set directly above.
            mDeleteView.post {
                mDeleteView.isEnabled = enable
            }
            mDeleteLayout.post {
                mDeleteLayout.isEnabled = enable
            }
        } else if (isPrivate) {
            val enable = mediaItems.isNotEmpty()
            mDecryptView.isEnabled = enable
            mDecryptLayout.isEnabled = enable

            mDeleteView.post {
                mDeleteView.isEnabled = enable
            }
            mDeleteLayout.post {
                mDeleteLayout.isEnabled = enable
            }
        } else {
            val enable = mediaItems.isNotEmpty()
            var hasVideo = false
            var hasImage = false
            // Any non-empty selection enables delete, favorite and more regardless of media types.
            if (enable) {
                mDeleteLayout.isEnabled = true
                mFavoriteLayout.isEnabled = true
                mMoreLayout.isEnabled = true
                mFavoriteView.isEnabled = true
                mDeleteView.isEnabled = true
                mMoreView.isEnabled = true

                // Starts true and drops to false on the first non-favorite item, for example three
                // favorites select the icon while two favorites plus one plain item clear it.
                // Items that are neither `ImageItem` nor `VideoItem` set neither type flag.
                allFavorite = true
                for (data in mediaItems) {
                    if (!data.favorite) allFavorite = false
                    if (data is ImageItem) {
                        hasImage = true
                    } else if (data is VideoItem) {
                        hasVideo = true
                    }
                }
                mFavoriteView.isSelected = allFavorite
                // A mix of images and videos disables both share and collage outright.
                if (hasVideo && hasImage) {
                    mShareLayout.isEnabled = false
                    mShareView.isEnabled = false
                    mCollageAdIcon.isEnabled = false
                    mCollageLayout.isEnabled = false
                    mCollageView.isEnabled = false
                } else {
                    // The share layout turns off at 500 or more items while its icon stays
                    // enabled. Collage needs 2 to 9 items and no video: 1 image gives false, 9
                    // images true, 10 images false, and a video-only selection false.
                    mShareLayout.isEnabled = mediaItems.size < 500
                    mShareView.isEnabled = true
                    val collageEnabled = mediaItems.size in 2..9 && !hasVideo
                    mCollageLayout.isEnabled = collageEnabled
                    mCollageAdIcon.isEnabled = collageEnabled
                    mCollageView.isEnabled = collageEnabled
                }
            } else {
                // An empty selection disables every general action and its icon.
                mShareLayout.isEnabled = false
                mCollageLayout.isEnabled = false
                mDeleteLayout.isEnabled = false
                mFavoriteLayout.isEnabled = false
                mMoreLayout.isEnabled = false
                mShareView.isEnabled = false
                mDeleteView.isEnabled = false
                mFavoriteView.isEnabled = false
                mFavoriteView.isEnabled = false
                mMoreView.isEnabled = false
                mCollageView.isEnabled = false
                mCollageAdIcon.isEnabled = false
            }
        }
    }


    /**
     * Dispatches by view id, so a null view or an unlisted id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.share_layout -> {
                mCallback?.onShare()
            }
            R.id.collage_layout -> {
                mCallback?.onCollage()
            }
            R.id.favorite_layout -> {
                // The flag and icon flip at once without waiting for the callback; the next
                // `updateButtons` call recomputes them from the items' data.
                if (allFavorite) {
                    allFavorite = false
                    mCallback?.onFavorite(false)
                    mFavoriteView.isSelected = false
                } else {
                    allFavorite = true
                    mCallback?.onFavorite(true)
                    mFavoriteView.isSelected = true
                }
            }
            R.id.rename_layout -> {
                mCallback?.onRename()
            }
            R.id.delete_layout -> {
                mCallback?.onDelete()
            }
            R.id.more_layout -> {
                // Passes the clicked layout on, so the callback receives the view that was tapped.
                mCallback?.onMore(v)
            }
            R.id.recover_layout -> {
                mCallback?.onRecover()
            }
            R.id.decrypt_layout -> {
                mCallback?.onDecrypt()
            }
        }
    }

    /**
     * Every `!!` requires the inflated layout to contain all these ids; a missing one throws here.
     * Only the layouts get click listeners, while the icon views are kept for enabled and selected
     * states.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mShareLayout = findViewById(R.id.share_layout)!!
        mCollageLayout = findViewById(R.id.collage_layout)!!
        mFavoriteLayout = findViewById(R.id.favorite_layout)!!
        mRenameLayout = findViewById(R.id.rename_layout)!!
        mDeleteLayout = findViewById(R.id.delete_layout)!!
        mMoreLayout = findViewById(R.id.more_layout)!!
        mRecoverLayout = findViewById(R.id.recover_layout)!!
        mDecryptLayout = findViewById(R.id.decrypt_layout)!!

        mShareLayout.setOnClickListener(this)
        mCollageLayout.setOnClickListener(this)
        mFavoriteLayout.setOnClickListener(this)
        mRenameLayout.setOnClickListener(this)
        mDeleteLayout.setOnClickListener(this)
        mMoreLayout.setOnClickListener(this)
        mRecoverLayout.setOnClickListener(this)
        mDecryptLayout.setOnClickListener(this)

        mShareView = findViewById(R.id.iv_share)!!
        mCollageView = findViewById(R.id.iv_collage)!!
        mFavoriteView = findViewById(R.id.iv_favorite)!!
        mRenameView = findViewById(R.id.iv_rename)!!
        mDeleteView = findViewById(R.id.iv_delete)!!
        mMoreView = findViewById(R.id.iv_more)!!
        mRecoverView = findViewById(R.id.iv_recover)!!
        mDecryptView = findViewById(R.id.iv_decrypt)!!
        mCollageAdIcon = findViewById(R.id.collage_ad_icon)!!
    }

    /**
     * Passing `false` changes nothing, so an earlier `true` cannot be undone through this method.
     */
    fun setSelectAlbum(isSelectAlbum: Boolean) {
        if (isSelectAlbum) {
            mShareLayout.visibility = GONE
            mCollageLayout.visibility = GONE
            mMoreLayout.visibility = GONE
            mFavoriteLayout.visibility = GONE
            mRenameLayout.visibility = VISIBLE
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
