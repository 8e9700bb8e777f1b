/*
 * Entry activity for picking media. It chooses a theme from an explicit extra or the stored mode,
 * copies the intent extras into fragment arguments, adapts them for ACTION_PICK requests and adds
 * a MediaSelectFragment on first creation. The configured gallery callback gets a weak reference
 * to this activity. A returning shared-element transition is rebroadcast as a SharedResultEvent,
 * and back sets a cancelled result before finishing.
 */
package com.fenvaro.photos.gallery.simple.ui.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.base.BaseGalleryActivity
import com.fenvaro.photos.gallery.simple.base.setScreenFlip
import com.fenvaro.photos.gallery.simple.ui.select.fragment.MediaSelectFragment
import androidx.fragment.app.commit
import config.CGalleryConfigProvider
import event.SharedResultEvent
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import preference.AppPreferences
import util.GalleryUtils

class CGallerySelectActivity : BaseGalleryActivity() {

    override fun setupCallback() {
        super.setupCallback()
        CGalleryConfigProvider.getConfig()?.let {
            // A WeakReference lets the callback hold the activity without keeping it alive after
            // it is destroyed.
            it.cGalleryCallback.setMainActivity(WeakReference(this))
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val selected = data.getParcelableExtra<MediaItem>("key-result-shared")
            val transitionName = data.getStringExtra("args-from-fragment")
            if (selected != null) {
                EventBus.getDefault().post(SharedResultEvent(selected, transitionName))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onBackPressed() {
        // The cancelled result is set before super so it is in place when the activity finishes.
        setResult(Activity.RESULT_CANCELED, Intent())
        super.onBackPressed()
        CGalleryConfigProvider.getConfig()?.let {
            it.cGalleryCallback.setMainActivity(WeakReference(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val extras = intent.extras
        // An explicit theme extra wins over the stored theme; a false extra is still used when
        // the key is present.
        val darkMode = extras?.takeIf { it.containsKey("args-dark-theme") }?.getBoolean("args-dark-theme") ?: GalleryUtils.getThemeManager(this).isDarkMode()
        // A dark extra or a stored dark mode sets themeMode to 1, and a light choice never resets
        // it here.
        GalleryUtils.getThemeManager(this).apply {
            if (darkMode)
                themeMode = 1
        }

        // Theme and bar styling happen before super.onCreate so they are in place before any view
        // is inflated.
        setTheme(if (darkMode) R.style.GallerySelectDark else R.style.GallerySelectLight)
        styleSystemBars(darkMode, darkStyleConfig)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery_activity_select)
        setScreenFlip(AppPreferences.getInstance(this).preferences.getInt("key_screen_flip", -1))
        val action = intent.action
        var arguments : Bundle?= null
        // The nested select bundle is read, but the whole extras are passed on
        intent?.extras?.getBundle("args-select-bundle")
        if (intent.extras != null) {
            // A copy of the extras, so later puts do not change the intent's own bundle.
            arguments = Bundle(intent.extras)
        }
        if (arguments == null) {
            arguments = Bundle()
        }
        if (action != null && TextUtils.equals(Intent.ACTION_PICK, intent.action)) {
            val type = intent.type
            val mediaType = when (type) {
                "image/*" -> 2
                "video/*" -> 4
                else -> 1
            }
            arguments.putInt("args-media-type", mediaType)
            // Rewrites the flag with its own value, which stores false when the key was absent.
            arguments.putBoolean("args-filter-out-gif", arguments.getBoolean("args-filter-out-gif"))
            arguments.putBoolean("args-finish-activity", true)
            // A multiple pick allows 10 items, otherwise 1.
            if (intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                arguments.putInt("args-max-select-count", 10)
            } else {
                arguments.putInt("args-max-select-count", 1)
            }
        }

        // Only on first creation, since after recreation the fragment manager restores the tagged
        // fragment.
        if (savedInstanceState == null) {
            val fragment = MediaSelectFragment()
            fragment.arguments = arguments
            supportFragmentManager.commit { add(R.id.main, fragment, MediaSelectFragment::class.java.simpleName) }
        }
        setupViews()
    }
}
