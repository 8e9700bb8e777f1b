/*
 * Hosts the file-manager home screen: it applies a transparent day or night theme, always checks
 * storage permission, and puts a LibFileManagerHomeFragment in the container, with toolbar, tabs,
 * selection bar and gift badge around it. The fragment's loaded media lists come back through
 * fragmentCallback into onMediaListUpdated, which updates PromotionHelper and the gift item.
 * Selection changes arrive through EventBus while the activity is started, and drive the selection
 * bar and toolbar. Three seconds after creation, storage roots are built and handed to
 * GalleryViewModel.
 */
package com.fenvaro.photos.gallery.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.gallery.viewmodel.GalleryViewModel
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

class LibFileManagerHomeActivity : BaseActivity(), PromotionListener, MediaHost {

    private lateinit var mToolbar: Toolbar
    private var giftBadgeView: GiftBadgeActionView? = null
    private lateinit var mTabLayout: TabLayout
    private lateinit var mSelectTopView: SelectTopView

    /**
     * The only reference to the hosted fragment; the select callbacks, tab listener and back
     * handling all call it.
     */
    private lateinit var fileManagerHomeFragment: LibFileManagerHomeFragment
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
            // The Parcelable MediaItem can only be read once the extras class loader is set. A
            // SharedResultEvent is posted only when that item exists, and the fragment argument
            // may be null.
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
        // Every result is posted, so each subscriber filters by requestCode itself.
        EventBus.getDefault().post(ActivityResultEvent(requestCode, resultCode, data))
        // Coming back from a promoted app opened from the gift dismisses the badge.
        RecommendState.onActivityResult(this, requestCode, resultCode)
        giftBadgeView?.refresh()
    }

    /**
     * Attached as the fragment's onLoadMediaItemListener in onCreate.
     */
    private val fragmentCallback: (ArrayList<MediaItem>?) -> Unit = { list ->
        onMediaListUpdated(list)
    }

    private val selectCallback = object : SelectCallback {
        // Cancel runs the same path as the back key, which first leaves whichever child is in
        // select mode.
        override fun onCancelSelect() = onBackPressed()
        override fun onSelectAll() = fileManagerHomeFragment.selectAll()
        override fun onUnselectAll() = fileManagerHomeFragment.deselectAll()
    }

    override fun onMediaListUpdated(list: ArrayList<MediaItem>?) {
        PromotionHelper.setApps(list)

        // A failing prepare is printed and ignored, so the gift item is still updated.
        try {
            PromotionHelper.prepare(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        if (GiftConfig.isGiftEnabled()) {
            giftBadgeView?.refresh()
            // Shown whenever the gift is enabled, whether or not a badge view was set up.
            mToolbar.menu.findItem(R.id.item_gift)?.isVisible = true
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
        val themeStyleId = if (isDarkMode) R.style.Gallery_AppTheme_Night_None_Transparent
        else R.style.Gallery_AppTheme_Day_None_Transparent
        // This must run before super.onCreate and setContentView so the layout inflates with this
        // theme. A missing "key_theme" preference gives -1.
        setTheme(themeStyleId)
        super.onCreate(savedInstanceState)

        styleSystemBars(isDarkMode, darkStyleConfig)

        setContentView(R.layout.activity_camera_home)

        // Only when extras exist: "key-full-screen" true turns off fitsSystemWindows, so the
        // content extends under the system bars.
        intent.extras?.run {
            val fullScreen = getBoolean("key-full-screen", false)
            val rootView = findViewById<ConstraintLayout>(R.id.root_view)!!
            rootView.fitsSystemWindows = !fullScreen
        }

        checkStoragePermission()

        PromotionHelper.register(this, this)

        val fragment = LibFileManagerHomeFragment().apply {
            arguments = this@LibFileManagerHomeActivity.intent?.extras
        }
        // The fragment is committed with state loss allowed; its listener is set on the instance,
        // whatever the commit's timing.
        supportFragmentManager.commit(true) {
            replace(R.id.container, fragment)
        }

        fileManagerHomeFragment = fragment.apply {
            onLoadMediaItemListener = fragmentCallback
        }

        mToolbar = findViewById<Toolbar>(R.id.action_bar)!!.apply {
            setNavigationOnClickListener {
                finish()
            }

            menu.findItem(R.id.item_gift)?.apply {
                // The badge view is set up for every user. Its text color comes from the theme's
                // gp_gift_color attribute, with magenta as the fallback, and the TypedArray is
                // recycled right away.
                giftBadgeView =
                    (actionView as GiftBadgeActionView).apply {
                        val typedArray =
                            obtainStyledAttributes(intArrayOf(net.fenvaro.android.xmlparser.R.attr.gp_gift_color))
                        val colorValue = typedArray.getColor(0, Color.MAGENTA)
                        typedArray.recycle()
                        setTextColor(colorValue)
                        setOnClickListener { RecommendState.showAppList(this@LibFileManagerHomeActivity) }
                    }
                isVisible = GiftConfig.isGiftEnabled()
            }

            setOnMenuItemClickListener { menuItem ->
                onOptionsItemSelected(menuItem)
            }
        }

        mTabLayout = findViewById(R.id.home_tab)!!
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Only selections are forwarded to the fragment, by tab position.
                fileManagerHomeFragment.setCurrentTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        mSelectTopView = findViewById(R.id.select_top_view)!!
        mSelectTopView.refreshIcons()
        mSelectTopView.selectCallback = selectCallback

        if (!tabsInitialized) {
            tabsInitialized = true

            // The block runs on the main thread after 3000 ms. The primary root's name is the
            // primary storage string alone.
            mTabLayout.postDelayed({

                val authority = GalleryFileProvider.getAuthority(this)

                fileToRoot(
                    getString(R.string.bucket_storage_primary),
                    StoragePaths.primaryStorageDir,
                    authority,
                    R.drawable.ic_launcher_storage_primary
                )?.let {
                    rootList.add(it)
                }

                // Each name joins the root string and the primary storage string, e.g. download
                // then storage. The extra false argument goes to firstExistFile, and roots with no
                // file or no fileToRoot result are skipped.
                resIdList.forEachIndexed { index, resId ->

                    val rootName = "%s%s".format(
                        getString(resId),
                        getString(R.string.bucket_storage_primary)
                    )

                    val file = firstExistFile(this, index, false)
                    file?.run {
                        fileToRoot(rootName, this, authority, R.drawable.ic_launcher_placeholder)
                    }?.run {
                        rootList.add(this)
                    }
                }

                // The collected roots reach the view model in a single call.
                viewModel.addAllRootItems(rootList)

            }, 3000)

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        selectMode = event.selectMode
        // The toolbar becomes invisible rather than gone, so the layout keeps its space while the
        // selection bar shows.
        mSelectTopView.isVisible = selectMode
        mToolbar.isInvisible = selectMode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        // Count updates are ignored unless select mode is on.
        if (selectMode) {
            mSelectTopView.setSelectCount(event.count)
            mSelectTopView.setSelectAllChecked(event.allSelected)
        }
    }

    /**
     * Order matters: the fragment back stack first, then photos select mode, then album select
     * mode, and finish only when none of these applies.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            val photosFragment = fileManagerHomeFragment.photosFragment
            if (photosFragment.isSelectMode) {
                photosFragment.exitSelectMode()
            } else {
                val albumFragment = fileManagerHomeFragment.albumFragment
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
        // Matched by onStop, so the event handlers are live only while the activity is started.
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
