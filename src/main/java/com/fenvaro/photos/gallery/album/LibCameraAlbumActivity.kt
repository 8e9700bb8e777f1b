/*
 * Hosts the album screen. It picks a day or night theme from a shared ThemeHelper before the
 * activity is created, then sets up the toolbar, the gift menu item and a selection top bar. It
 * adds an AlbumFragment as the root page, or reuses one restored by tag. Selection state arrives
 * through EventBus between onStart and onStop, swapping the toolbar for the top bar and updating
 * its counts, while the top bar's buttons call the fragment through selectCallback. Returning from
 * a shared-element transition posts the shared media item as an event.
 */
package com.fenvaro.photos.gallery.album

import host.AlbumActivityHost
import gift.GiftUtils
import gift.GiftConfig
import select.SelectCallback
import theme.ThemeHelper
import preference.AppPreferences
import event.SharedResultEvent
import event.SelectModeChangeEvent
import event.SelectSizeChangeEvent
import bus.EventBusUtils
import androidx.fragment.app.commit
import com.fenvaro.photos.gallery.common.lib.ui.album.AlbumFragment
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import java.lang.ref.WeakReference

class LibCameraAlbumActivity : BaseActivity(),
    AlbumActivityHost {
    companion object {
        const val defaultValue = 0
    }

    lateinit var mAlbumFragment: AlbumFragment
    lateinit var mToolbar: Toolbar
    var mSelectTopView: SelectTopView? = null
    /**
     * Changed only by SelectModeChangeEvent; it decides what back does and whether size events
     * reach the top bar.
     */
    var selectMode = false
    /**
     * Forwards the top bar's cancel, select-all and unselect-all actions to the fragment;
     * mAlbumFragment is read only when a button fires, so the callback can be attached before the
     * fragment is assigned in onCreate.
     */
    val selectCallback = object : SelectCallback {
        override fun onCancelSelect() = mAlbumFragment.exitSelectMode()
        override fun onSelectAll() = mAlbumFragment.selectAll()
        override fun onUnselectAll() = mAlbumFragment.deselectAll()
    }

    /**
     * Only an OK result with data is inspected. The extras class loader is set so the MediaItem
     * parcelable can be read, and the item is posted together with the name of the fragment it
     * came from; super runs on both paths.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK || data == null) {
            super.onActivityReenter(resultCode, data)
            return
        }
        data.setExtrasClassLoader(MediaItem::class.java.classLoader)
        val mediaItem = data.getParcelableExtra<MediaItem>("key-result-shared")
        val fromFragment = data.getStringExtra("args-from-fragment")
        if (mediaItem != null) {
            val event = SharedResultEvent(mediaItem, fromFragment)
            EventBus.getDefault().post(event)
        }
        super.onActivityReenter(resultCode, data)
    }

    /** Coming back from a promoted app opened from the gift dismisses the badge, and with it the gift. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        promotion.RecommendState.onActivityResult(this, requestCode, resultCode)
        // RecommendState handles the result first, then the gift item is hidden if gifts are now
        // disabled.
        if (!GiftConfig.isGiftEnabled()) {
            mToolbar.menu.findItem(R.id.action_gift)?.isVisible = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The ThemeHelper singleton is created on first use with the "key_theme" preference (-1
        // when unset), and every creation points its weak activity reference at this activity.
        val tempWM = ThemeHelper.instance
        if (tempWM == null) {
            val themeManager =
                ThemeHelper()
            themeManager.themeMode =
                AppPreferences.getInstance(
                    this
                ).preferences.getInt("key_theme", -1)
            themeManager.activityRef = WeakReference<Activity>(this)
            ThemeHelper.instance = themeManager
        } else {
            tempWM.activityRef = WeakReference<Activity>(this)
        }
        val themeManager = ThemeHelper.instance
        val isDarkTheme = themeManager!!.isDarkMode()
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(if (isDarkTheme) R.style.Gallery_AppTheme_Night else R.style.Gallery_AppTheme_Day)
        super.onCreate(savedInstanceState)
        styleSystemBars(
            isDarkTheme,
            statusBarColorRes
        )
        setContentView(R.layout.activity_camera_album)
        setupViews()
        val extras = getIntent().getExtras()
        if (extras != null) {
            // A true "key-full-screen" extra turns off fitsSystemWindows so content draws under
            // the bars; with no extras the layout keeps its own setting.
            val isFullScreen = extras.getBoolean("key-full-screen", false)
            val contentRoot = findViewById<ConstraintLayout>(R.id.content_root)!!
            contentRoot.setFitsSystemWindows(!isFullScreen)
        }
        mToolbar = findViewById<Toolbar>(R.id.tool_bar)!!
        mToolbar.setOnMenuItemClickListener { onOptionsItemSelected(it) }
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        val giftMenu = mToolbar.menu.findItem(R.id.action_gift)
        // The gift item shows only when the gift is not hidden and gifts are enabled; the hidden
        // path also clears the view's animation and removes it from layout.
        if (giftMenu != null) {
            val giftView = giftMenu.actionView as GiftSwitchView
            if (!GiftUtils.isGiftHidden(this)) {
                GiftUtils.showGiftView(this, giftView)
                GiftSwitchHelper.start(giftView)
                giftMenu.isVisible = GiftConfig.isGiftEnabled()
            } else {
                giftView.clearAnimation()
                giftView.visibility = View.GONE
                giftMenu.isVisible = false
            }
        }
        mSelectTopView = findViewById<SelectTopView>(R.id.layout_select_top)!!
        mSelectTopView!!.refreshIcons()
        mSelectTopView!!.selectCallback = selectCallback
        val intent = getIntent()
        // The activity's extras become the fragment's arguments unchanged.
        val args = if (intent != null) intent.getExtras() else null

        // A fragment restored after recreation is found by its class-name tag, marked as the root
        // page again and reused, and the early return keeps a second one from being added.
        val restored = supportFragmentManager.findFragmentByTag(AlbumFragment::class.simpleName) as? AlbumFragment
        if (restored != null) {
            restored.rootPage = true
            mAlbumFragment = restored
            return
        }
        val fragment =
            AlbumFragment()
        fragment.setArguments(args)
        fragment.rootPage = true
        mAlbumFragment = fragment
        supportFragmentManager.commit {
            add(R.id.album_container, mAlbumFragment, AlbumFragment::class.simpleName)
        }
    }

    override fun onStart() {
        super.onStart()
        // Events arrive only between onStart and onStop, so the handlers below never run while the
        // activity is stopped.
        EventBusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
    }

    override fun onBackPressed() {
        // Back-stack entries are popped first; with none left, select mode hands back to the
        // fragment, and otherwise the activity goes back as usual.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed()
        } else {
            if (selectMode) {
                mAlbumFragment.handleBackPress()
            } else {
                super.onBackPressed()
            }
        }
    }

    override val detailActivityClass: Class<out Activity>
        get() = LibMediaDetailActivity::class.java

    /**
     * Reported to the album host as false.
     */
    override val isSwipeEnabled: Boolean
        get() = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        // The toolbar becomes INVISIBLE rather than GONE, so it keeps its space while the top bar
        // shows in select mode.
        selectMode = event.selectMode
        mSelectTopView!!.setVisibility(if (selectMode) View.VISIBLE else View.GONE)
        mToolbar.setVisibility(if (selectMode) android.view.View.INVISIBLE else android.view.View.VISIBLE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        // Counts are applied only in select mode; events outside it are dropped.
        if (selectMode) {
            mSelectTopView!!.setSelectCount(event.count)
            mSelectTopView!!.setSelectAllChecked(event.allSelected)
        }
    }

}
