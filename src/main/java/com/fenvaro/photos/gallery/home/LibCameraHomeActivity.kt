/*
 * Hosts the camera-home screen: it picks the day or night theme, puts a LibCameraHomeFragment in
 * the container, and wires the toolbar, tabs, selection bar, gift badge and banner ad around it.
 * Media lists loaded by the fragment come back through fragmentCallback into onMediaListUpdated,
 * which feeds PromotionHelper and refreshes the gift badge. Selection state arrives as EventBus
 * events, which are delivered only between onStart and onStop. Three seconds after creation,
 * storage roots are built and handed to the shared GalleryViewModel.
 */
package com.fenvaro.photos.gallery.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.gallery.viewmodel.GalleryViewModel
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.google.android.material.tabs.TabLayout
import bus.EventBusUtils
import event.ActivityResultEvent
import event.SelectModeChangeEvent
import event.SelectSizeChangeEvent
import event.SharedResultEvent
import gift.GiftConfig
import host.MediaHost
import listener.PromotionListener
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import preference.AppPreferences
import promotion.PromotionHelper
import promotion.RecommendState
import select.SelectCallback
import storage.StoragePaths
import support.PermissionUtils
import theme.ThemeHelper
import java.lang.ref.WeakReference

class LibCameraHomeActivity : BaseActivity(), PromotionListener, MediaHost {

    private lateinit var mToolbar: Toolbar
    private var giftBadgeView: GiftBadgeActionView? = null
    private lateinit var mTabLayout: TabLayout
    private lateinit var mSelectTopView: SelectTopView
    private var adContainer: FrameLayout? = null
    private lateinit var mTipsNeedMorePermission: View

    /**
     * Assigned once in onCreate; the select callbacks, tab listener, event handlers and back
     * handling all go through this instance.
     */
    private lateinit var mLibCameraHomeFragment: LibCameraHomeFragment
    private var tabsInitialized = false
    private var selectMode = false

    private val viewModel: GalleryViewModel by viewModels()

    // String resource ids of the extra storage roots
    private val resIdList = listOf(R.string.root_download, R.string.root_pictures)

    override val detailActivityClass: Class<*>
        get() = LibMediaDetailActivity::class.java

    override fun isOverlayEnabled(): Boolean = false

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // The extras class loader has to be set before the Parcelable MediaItem is read from
            // the result. A SharedResultEvent is posted only when that item is present; the
            // fragment argument string may be null.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromFragmentArgs = data.getStringExtra("args-from-fragment")
            item?.apply {
                EventBus.getDefault().post(SharedResultEvent(this, fromFragmentArgs))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Broadcasts every result so subscribers can match it on requestCode, before the promotion
        // state and badge are updated.
        EventBus.getDefault().post(ActivityResultEvent(requestCode, resultCode, data))
        // Coming back from a promoted app opened from the gift dismisses the badge.
        RecommendState.onActivityResult(this, requestCode, resultCode)
        giftBadgeView?.refresh()
    }

    /**
     * Set as the fragment's onLoadMediaItemListener in onCreate, so each list the fragment loads
     * reaches onMediaListUpdated.
     */
    private val fragmentCallback: (ArrayList<MediaItem>?) -> Unit = { list ->
        onMediaListUpdated(list)
    }

    private val selectCallback = object : SelectCallback {
        // Cancel goes through onBackPressed, which leaves select mode in the photos or album
        // child, whichever is active.
        override fun onCancelSelect() = onBackPressed()
        override fun onSelectAll() = mLibCameraHomeFragment.selectAll()
        override fun onUnselectAll() = mLibCameraHomeFragment.deselectAll()
    }

    override fun onMediaListUpdated(list: ArrayList<MediaItem>?) {
        PromotionHelper.setApps(list)

        // An IllegalStateException from prepare is only printed, so the badge refresh below still
        // runs.
        try {
            PromotionHelper.prepare(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        if (GiftConfig.isGiftEnabled()) {
            giftBadgeView?.refresh()
            // The item was hidden in onCreate if the list had not come yet.
            mToolbar.menu.findItem(R.id.item_gift)?.isVisible = giftBadgeView != null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The shared theme holder is created once and then pointed at the current activity
        val themeHelper = ThemeHelper.instance
        if (themeHelper == null) {
            val newHelper = ThemeHelper()
            newHelper.themeMode = AppPreferences.getInstance(this).preferences.getInt("key_theme", -1)
            newHelper.activityRef = WeakReference(this)
            ThemeHelper.instance = newHelper
        } else {
            themeHelper.activityRef = WeakReference(this)
        }
        val isDarkMode = ThemeHelper.instance!!.isDarkMode()
        val themeStyleId = if (isDarkMode) R.style.Gallery_AppTheme_Night
        else R.style.Gallery_AppTheme_Day
        // The theme is applied before super.onCreate and setContentView so the inflated views
        // resolve its attributes. A missing "key_theme" preference gives a themeMode of -1.
        setTheme(themeStyleId)
        super.onCreate(savedInstanceState)

        styleSystemBars(isDarkMode, darkStyleConfig)

        setContentView(R.layout.activity_camera_home)

        // Runs only when the intent has extras. With "key-full-screen" set to true,
        // fitsSystemWindows becomes false and the root layout draws under the system bars.
        intent.extras?.run {
            val fullScreen = getBoolean("key-full-screen", false)
            val rootView = findViewById<ConstraintLayout>(R.id.root_view)!!
            rootView.fitsSystemWindows = !fullScreen
        }

        // In limited access mode no permission check is made here; onResume shows the
        // more-permission tip instead.
        if (!StoragePaths.isLimitedAccessMode()) {
            checkStoragePermission()
        }

        PromotionHelper.register(this, this)

        val fragment = LibCameraHomeFragment().apply {
            arguments = this@LibCameraHomeActivity.intent?.extras
        }
        // commit(true) allows the commit to lose state, so it does not throw if the state is
        // already saved. The listener below is set on the instance directly, so it is in place
        // whatever the commit's timing.
        supportFragmentManager.commit(true) {
            replace(R.id.container, fragment)
        }

        mLibCameraHomeFragment = fragment.apply {
            onLoadMediaItemListener = fragmentCallback
        }

        mToolbar = findViewById<Toolbar>(R.id.action_bar)!!.apply {
            setNavigationOnClickListener {
                finish()
            }

            menu.findItem(R.id.item_gift)?.apply {
                if (!PromotionHelper.isPremium(this@LibCameraHomeActivity)) {
                    // Only non-premium users get a badge view. Its text color comes from the theme
                    // attribute gp_gift_color, falling back to magenta when the theme does not
                    // define it, and the TypedArray is recycled after the read.
                    giftBadgeView =
                        (actionView as GiftBadgeActionView).apply {
                            val typedArray =
                                obtainStyledAttributes(intArrayOf(net.fenvaro.android.xmlparser.R.attr.gp_gift_color))
                            val colorValue = typedArray.getColor(0, Color.MAGENTA)
                            typedArray.recycle()
                            setTextColor(colorValue)
                            setOnClickListener { RecommendState.showAppList(this@LibCameraHomeActivity) }
                        }
                    isVisible = GiftConfig.isGiftEnabled()
                } else {
                    isVisible = false
                }
            }

            setOnMenuItemClickListener { menuItem ->
                onOptionsItemSelected(menuItem)
            }
        }

        mTabLayout = findViewById(R.id.home_tab)!!
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab position is forwarded as-is; unselect and reselect are ignored.
                mLibCameraHomeFragment.setCurrentTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        mSelectTopView = findViewById(R.id.select_top_view)!!
        mSelectTopView.refreshIcons()
        mSelectTopView.selectCallback = selectCallback

        val adLayout = findViewById<FrameLayout>(R.id.ad_container)
        AdsHelper.getInstance(application).showBannerAd(application, adLayout!!)
        // Kept so onDestroy can release the same banner.
        adContainer = adLayout

        mTipsNeedMorePermission = findViewById(R.id.tips_need_more_permission)!!
        mTipsNeedMorePermission.setOnClickListener {
            // The key string is passed along with the full-access request.
            PermissionUtils.requestFullAccess(this, "key_camera_home_editor_more_permission")
        }

        if (!tabsInitialized) {
            tabsInitialized = true

            // View.postDelayed runs the block on the main thread 3000 ms later. The primary root
            // is named by joining the camera album and primary storage strings with no separator.
            mTabLayout.postDelayed({

                val authority = GalleryFileProvider.getAuthority(this)
                val rootName = "%s%s".format(
                    getString(R.string.album_camera),
                    getString(R.string.bucket_storage_primary)
                )

                fileToRoot(
                    rootName,
                    StoragePaths.primaryStorageDir,
                    authority,
                    R.drawable.ic_launcher_storage_primary
                )?.let {
                    rootList.add(it)
                }

                // Index 0 is root_download and index 1 is root_pictures; the index is also passed
                // to firstExistFile. A null file, or a null result from fileToRoot, means that
                // root is skipped.
                resIdList.forEachIndexed { index, resId ->

                    val rootName = "%s%s".format(
                        getString(resId),
                        getString(R.string.bucket_storage_primary)
                    )

                    val file = firstExistFile(this, index)
                    file?.run {
                        fileToRoot(rootName, this, authority, R.drawable.ic_launcher_placeholder)
                    }?.run {
                        rootList.add(this)
                    }
                }

                // Every root collected in rootList, primary first, is handed to the view model in
                // one call.
                viewModel.addAllRootItems(rootList)
            }, 3000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        adContainer?.apply {
            AdsHelper.getInstance(application).releaseBannerAd(this)
        }
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so granting full access elsewhere hides the tip once the user
        // returns.
        if (StoragePaths.isLimitedAccessMode()) {
            mTipsNeedMorePermission.isGone =
                PermissionUtils.hasFullAccess(this, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        // Entering select mode shows the selection bar and makes the toolbar invisible while it
        // keeps its space; the event then goes on to the fragment.
        selectMode = event.selectMode
        mSelectTopView.isVisible = selectMode
        mToolbar.isInvisible = selectMode

        mLibCameraHomeFragment.onSelectModeChangeEvent(event)

        if (StoragePaths.isLimitedAccessMode()) {
            // Example: not in select mode and without full access, the tip shows; in select mode
            // it is always hidden.
            mTipsNeedMorePermission.isVisible =
                !selectMode && !PermissionUtils.hasFullAccess(this, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        // Counts that arrive outside select mode are dropped.
        if (selectMode) {
            mSelectTopView.setSelectCount(event.count)
            mSelectTopView.setSelectAllChecked(event.allSelected)
        }
    }

    /**
     * Each press takes one step: pop the fragment back stack, else leave photos select mode, else
     * leave album select mode, else finish.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            val photosFragment = mLibCameraHomeFragment.photosFragment
            if (photosFragment.isSelectMode) {
                photosFragment.exitSelectMode()
            } else {
                val albumFragment = mLibCameraHomeFragment.albumFragment
                if (albumFragment.isSelectMode) {
                    albumFragment.exitSelectMode()
                } else {
                    finish()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so the @Subscribe handlers run only while the
        // activity is started.
        PermissionUtils.register(this)
        EventBusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        PermissionUtils.unregister(this)
        EventBusUtils.unregister(this)
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
