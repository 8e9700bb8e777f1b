/*
 * Hosts a cutout album children list. onCreate themes the screen from the theme manager's dark
 * mode, inflates the container and places a CutoutAlbumChildrenFragment built from the intent
 * extras. Results from started activities are forwarded to that fragment. A shared-element return
 * carrying a selected MediaItem is rebroadcast on EventBus as a SharedResultEvent.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.base.BaseGalleryActivity
import event.SharedResultEvent
import org.greenrobot.eventbus.EventBus
import util.GalleryUtils

class CutoutAlbumChildrenActivity : BaseGalleryActivity() {

    /**
     * Set in onCreate only when the intent has extras, and onActivityResult forwards results to
     * it.
     */
    private lateinit var mChildrenFragment: CutoutAlbumChildrenFragment

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Setting the class loader lets the MediaItem parcelable unmarshal, and the event is
            // posted before super handles the reenter.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val selected = data.getParcelableExtra<MediaItem>("key-result-shared")
            val transitionName = data.getStringExtra("args-from-fragment")
            if (selected != null) {
                EventBus.getDefault().post(SharedResultEvent(selected, transitionName))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mChildrenFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero animation resources suppress the default enter transition.
        overridePendingTransition(0, 0)
        val instance = GalleryUtils.getThemeManager(this)
        val isDarkMode = instance.isDarkMode()
        // The theme is applied before setContentView so the inflated views use it.
        setTheme(if (isDarkMode) R.style.GalleryCutoutChildrenDark else R.style.GalleryCutoutChildrenLight)
        setContentView(R.layout.gallery_activity_cutout_children)
        styleSystemBars(isDarkMode, darkStyleConfig)
        val extras = intent.extras
        if (extras != null) {
            val fragment = CutoutAlbumChildrenFragment()
            fragment.arguments = extras
            this.mChildrenFragment = fragment
            val fm = supportFragmentManager
            fm.beginTransaction().apply {
                replace(R.id.cutout_children_container, mChildrenFragment)
            }.commitAllowingStateLoss()
        }
    }
}
