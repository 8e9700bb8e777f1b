/*
 * Shows one downloadable item from the photo library, either a stencil or a single background, and
 * lets the user download it and then use it. Intent extras supply the file name, the item kind and
 * a style. setupData then observes the item from DataViewModel and switches between the download
 * button and the use button as the item's status field changes. A click on the progress view or
 * either button enqueues a WorkManager download and tracks its WorkInfo, or, once the status is no
 * longer 1, asks the DownloadManager to start the detail step with the stored request code. A
 * matching OK result from that step is handed back to the DownloadManager together with the loaded
 * item.
 */
package com.fenvaro.cutoutbackgroud.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import com.bumptech.glide.Glide
import com.fenvaro.cutoutbackgroud.R
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.photos.gallery.simple.widget.DrawableCenterTextView
import config.PhotoLibUrls
import data.DataRepository
import data.DataRepositoryHelper
import data.DataViewModel
import download.DownloadConfigHolder
import download.DownloadManager
import entity.StencilItem
import model.CutoutBackground
import util.StatusBarUtil

/**
 * Acts as the click listener for all seven bound views; onClick routes each click by view id.
 */
class ShopDetailActivity : AppCompatActivity(), View.OnClickListener {


    private lateinit var applyProgressView: DownLoadProgressView
    private lateinit var detailImageView: AppCompatImageView
    private lateinit var shopBackLayout: LinearLayoutCompat
    private lateinit var shopBackImageView: AppCompatImageView
    private lateinit var mainShopDetailLayout: LinearLayoutCompat
    private lateinit var titleTextView: AppCompatTextView
    private lateinit var downloadTextView: DrawableCenterTextView
    private lateinit var useTextView: AppCompatTextView
    private lateinit var closeImageView: AppCompatImageView

    private var dataViewModel: DataViewModel? = null
    private var dataRepository: DataRepository? = null

    /**
     * Filled only by the stencil query when backgroundType is 0 and stays null otherwise; onClick
     * returns early while it is null.
     */
    private var multipleDownloadInfo: StencilItem? = null
    /**
     * Filled only by the single background query when backgroundType is not 0 and stays null
     * otherwise.
     */
    private var singleDownloadInfo: CutoutBackground? = null

    /**
     * Progress in percent, shared by both download observers. Each WorkInfo emission seeds it from
     * the item's stored progress and writes it back at the end.
     */
    private var downloadProgress = 0

    /**
     * Null when DownloadConfigHolder has no config. Every use goes through a safe call, so the
     * detail request and the result forwarding then do nothing.
     */
    private var downloadManager: DownloadManager? = null

    /**
     * A value of 0 selects the stencil query and download path; any other value selects the single
     * background path.
     */
    private var backgroundType: Int = 0
    /**
     * True while a download is enqueued or running. onClick ignores the action buttons while it is
     * true, so a second work request is not enqueued for the same item.
     */
    private var isDownloading = false

    private val TAG = "ShopDetailActivity"

    /**
     * Empty when the extra is missing, in which case setupData runs no query and both items stay
     * null.
     */
    private var fileName: String = ""
    /**
     * Passed to startDetail and compared in onActivityResult; it stays -1 when the extra is
     * missing.
     */
    private var requestCode: Int = -1

    private val baseUrl = PhotoLibUrls.getBaseUrl()
    /**
     * Limits the detail image load to the first non-null emission. Later emissions, such as status
     * changes written during a download, don't reload the image.
     */
    private var isFirstLoad = true

    /**
     * readIntentExtras overwrites this initial value, so a missing extra makes it null, and
     * applyStyle then changes nothing.
     */
    private var styleType: String? = "default"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_detail)
        // Order matters: the extras must be read before setupData uses fileName and
        // backgroundType, and the views must be bound before the observers and applyStyle write to
        // them.
        readIntentExtras()
        bindViews()
        setupData()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The style is reapplied on every resume, not only once after creation.
        applyStyle()
    }


    fun readIntentExtras() {
        intent.run {
            requestCode = getIntExtra("shopDetailRequestCode", -1)
            fileName = getStringExtra("shopDetailFileName") ?: ""
            backgroundType = getIntExtra("key_background_type", 0)
            styleType = getStringExtra("key_shop_style_type")
        }
    }

    @SuppressLint("ResourceAsColor")
    fun setupData() {
        val downloadConfig = DownloadConfigHolder.get()
        if (downloadConfig != null) {
            downloadManager = downloadConfig.getDownloadManager()
        }

        // The application factory builds DataViewModel, and the provider keeps one instance for
        // this activity across configuration changes.
        val viewModelFactory =
            ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)
        dataViewModel =
            ViewModelProvider(this, viewModelFactory).get(DataViewModel::class.java)
        dataRepository = DataRepositoryHelper.getInstance(this).getDataRepository()

        if (!TextUtils.isEmpty(fileName)) {
            if (backgroundType == 0) {
                // With this activity as owner, emissions arrive only while it is started, and the
                // observer is removed on destroy. Status 1 shows the download button and hides the
                // use button; any other status does the opposite.
                dataViewModel!!.queryMultipleByFileName(fileName).observe(this, Observer {
                    it?.let {
                        multipleDownloadInfo = it
                        if (isFirstLoad) {
                            isFirstLoad = false
                            // The URL is baseUrl followed by the relative path; a path of
                            // "bg/01.jpg" loads baseUrl + "bg/01.jpg".
                            loadDetailImage(baseUrl + multipleDownloadInfo!!.hdThumb)
                        }
                        // An emission clears the busy flag only when the status is not 1; the
                        // single-file observer below does not clear it.
                        if (it.cutoutStencilType != 1) isDownloading = false
                        if (it.cutoutStencilType == 1) {
                            applyProgressView.text =
                                this.resources.getString(R.string.apply).toString()
                            applyProgressView.visibility = View.GONE
                            downloadTextView.visibility = View.VISIBLE
                            useTextView.visibility = View.GONE
                        } else {
                            applyProgressView.text =
                                this.resources.getString(R.string.apply)
                            applyProgressView.visibility = View.VISIBLE
                            downloadTextView.visibility = View.GONE
                            useTextView.visibility = View.VISIBLE
                        }
                    }
                })

            } else {
                // Same branching as the stencil path, keyed on cutoutBackgroundType, with the
                // detail image built from thumbUrlHight.
                dataViewModel!!.querySingleByFileName(fileName).observe(this, Observer {
                    it?.let {
                        singleDownloadInfo = it
                        if (isFirstLoad) {
                            isFirstLoad = false
                            loadDetailImage(baseUrl + singleDownloadInfo!!.thumbUrlHight)
                        }
                        if (it.cutoutBackgroundType == 1) {
                            applyProgressView.text =
                                this.resources.getString(R.string.apply).toString()
                            applyProgressView.visibility = View.GONE
                            downloadTextView.visibility = View.VISIBLE
                            useTextView.visibility = View.GONE
                        } else {
                            applyProgressView.text =
                                this.resources.getString(R.string.apply)
                            applyProgressView.visibility = View.VISIBLE
                            downloadTextView.visibility = View.GONE
                            useTextView.visibility = View.VISIBLE
                        }
                    }
                })
            }
        }
    }

    fun bindViews() {

        // The !! throws at once if an id is missing from the layout, instead of failing later on
        // the first use of the lateinit field.
        applyProgressView = findViewById(R.id.iv_shop_detail_apply)!!
        detailImageView = findViewById(R.id.iv_shop_detail_image)!!
        shopBackLayout = findViewById(R.id.ll_shop_back)!!
        shopBackImageView = findViewById(R.id.iv_shop_back)!!
        mainShopDetailLayout = findViewById(R.id.main_shop_detail)!!
        titleTextView = findViewById(R.id.tv_shop_detail_title)!!
        downloadTextView = findViewById(R.id.bg_detail_download)!!
        useTextView = findViewById(R.id.bg_detail_use)!!
        closeImageView = findViewById(R.id.bg_detail_close)!!

        // All seven views report to onClick, which switches on the view id.
        detailImageView.setOnClickListener(this)
        applyProgressView.setOnClickListener(this)
        shopBackLayout.setOnClickListener(this)
        shopBackImageView.setOnClickListener(this)
        closeImageView.setOnClickListener(this)
        downloadTextView.setOnClickListener(this)
        useTextView.setOnClickListener(this)
    }

    private fun loadDetailImage(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            // Glide loads the image asynchronously and ties the request to this activity's
            // lifecycle.
            Glide.with(this).load(url).into(detailImageView)
        }
    }


    private fun startSingleDownload(singleDownloadInfo: CutoutBackground?) {
        singleDownloadInfo?.let {
            singleDownloadInfo.cutoutBackgroundType = 1
            // If enqueueDownload returns null, nothing is observed and isDownloading keeps its
            // value, leaving the "0%" label set by onClick on screen.
            val liveData: LiveData<WorkInfo>? =
                DownLoadSingleFileWork.enqueueDownload(this, singleDownloadInfo)
            if (liveData != null) isDownloading = true
            // Each emission updates the current singleDownloadInfo field rather than the
            // parameter, so a newer object delivered by the query observer receives the status and
            // progress.
            liveData?.observe(this, Observer { workInfo ->
                workInfo?.let {
                    val outputData = workInfo.progress
                    this.singleDownloadInfo?.let { info ->

                        downloadProgress = info.progress
                        if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                            isDownloading = false
                            downloadProgress = 100
                            info.cutoutBackgroundType = 2
                            applyProgressView.setProgress(downloadProgress)
                            applyProgressView.text = this.resources.getString(R.string.apply)
                            applyProgressView.visibility = View.GONE
                            useTextView.visibility = View.VISIBLE
                            // The detail request is sent only while the activity is alive.
                            if (!this.isFinishing && !this.isDestroyed) {
                                launchDetailRequest()
                            }
                        } else if (workInfo.state == WorkInfo.State.RUNNING) {
                            isDownloading = true
                            // Example: a RUNNING emission whose progress data holds 42 sets the
                            // bar to 42, shows "42%" and stores 42 in info.progress. With no value
                            // in the data, the default of 0 is used.
                            downloadProgress =
                                outputData.getInt(
                                    "key-download-multiple-progress",
                                    0
                                )
                            info.cutoutBackgroundType = 1
                            applyProgressView.visibility = View.VISIBLE
                            downloadTextView.visibility = View.GONE
                            applyProgressView.setProgress(downloadProgress)
                            applyProgressView.text = "$downloadProgress" + "%"
                        } else if (workInfo.state == WorkInfo.State.FAILED) {
                            // A failure resets the progress to 0 and leaves the status at 1, so
                            // the next click starts a new download.
                            applyProgressView.visibility = View.GONE
                            applyProgressView.setProgress(0)
                            isDownloading = false
                            info.progress = 0
                            info.cutoutBackgroundType = 1
                            downloadTextView.visibility = View.VISIBLE

                            downloadProgress = 0
                            Toast.makeText(this, "Download failed ", Toast.LENGTH_SHORT).show()
                        }
                        // Runs after every state branch, so the item's stored progress matches
                        // downloadProgress after each emission.
                        info.progress = downloadProgress
                    }
                }
            })
        }
    }


    private fun startMultipleDownload(multipleDownloadInfo: StencilItem?) {
        multipleDownloadInfo?.let {
            multipleDownloadInfo.cutoutStencilType = 1
            val liveData: LiveData<WorkInfo>? =
                DownLoadMultipleFileWork.enqueueDownload(this, multipleDownloadInfo)
            if (liveData != null) isDownloading = true
            // Mirrors the single download observer but writes cutoutStencilType on the current
            // multipleDownloadInfo field.
            liveData?.observe(this, Observer { workInfo ->
                workInfo?.let {
                    val outputData = workInfo.progress
                    this.multipleDownloadInfo?.let { info ->

                        downloadProgress = info.progress
                        when (workInfo.state) {
                            // On success the bar is reset to 0 before it is hidden, while
                            // info.progress is still stored as 100 at the end.
                            WorkInfo.State.SUCCEEDED -> {
                                isDownloading = false
                                downloadProgress = 100
                                info.cutoutStencilType = 2
                                applyProgressView.visibility = View.GONE
                                applyProgressView.setProgress(0)
                                applyProgressView.text = this.resources.getString(R.string.apply)
                                useTextView.visibility = View.VISIBLE
                                // The detail request is sent only while the activity is alive.
                                if (!this.isFinishing && !this.isDestroyed) {
                                    launchDetailRequest()
                                }

                            }
                            WorkInfo.State.RUNNING -> {
                                isDownloading = true
                                downloadProgress =
                                    outputData.getInt(
                                        "key-download-multiple-progress",
                                        0
                                    )
                                info.cutoutStencilType = 1
                                applyProgressView.visibility = View.VISIBLE
                                downloadTextView.visibility = View.GONE
                                applyProgressView.setProgress(downloadProgress)
                                applyProgressView.text = "$downloadProgress" + "%"
                            }
                            WorkInfo.State.FAILED -> {
                                applyProgressView.visibility = View.GONE
                                applyProgressView.setProgress(0)
                                isDownloading = false
                                info.progress = 0
                                info.cutoutStencilType = 1
                                downloadTextView.visibility = View.VISIBLE

                                downloadProgress = 0
                                Toast.makeText(this, "Download failed ", Toast.LENGTH_SHORT).show()
                            }
                            else -> {
                            }
                        }
                        // Also runs for states that fall into the empty else branch, writing back
                        // the value seeded from info.progress.
                        info.progress = downloadProgress
                    }
                }
            })
        }
    }

    /**
     * Only an OK result carrying this screen's request code is forwarded. Only the item matching
     * backgroundType is ever assigned, so the other of the two is passed as null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                downloadManager?.onResult(
                    this,
                    multipleDownloadInfo,
                    singleDownloadInfo,
                    data,
                    supportFragmentManager,
                    true,
                    true
                )
            }
        }
    }

    private fun launchDetailRequest() {
        // Uses the same requestCode that onActivityResult compares against. It is called after a
        // successful download and when an item whose status is not 1 is clicked.
        downloadManager?.startDetail(this, requestCode)
    }

    private fun applyStyle() {
        // Only "default" and "white" change the look; any other value, including null, leaves the
        // layout as inflated. The default branch clears the back icon tint but does not reset the
        // title color.
        val isDefaultStyle = "default" == styleType
        if (isDefaultStyle) {
            mainShopDetailLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.shop_detail_default_background))
            shopBackImageView.clearColorFilter()
            StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.shop_detail_default_background))
        } else if ("white" == styleType) {
            val statusBarAndNavColor = ContextCompat.getColor(this, R.color.shop_detail_white_background)
            StatusBarUtil.setStatusAndNavigationBarColor(this, statusBarAndNavColor, statusBarAndNavColor)
            mainShopDetailLayout.setBackgroundColor(statusBarAndNavColor)
            shopBackImageView.setColorFilter(ContextCompat.getColor(this, R.color.shop_detail_white_text))
            titleTextView.setTextColor(ContextCompat.getColor(this, R.color.shop_detail_white_text))
        }
    }

    override fun onClick(v: View?) {
        // The !! throws if a null view is passed.
        when (v!!.id) {
            R.id.iv_shop_detail_apply,R.id.bg_detail_download,R.id.bg_detail_use -> {
              if(isDownloading){
                  return
              }
                if (backgroundType == 0) {
                    // The elvis return exits onClick while the item has not loaded yet. Example:
                    // with backgroundType 0 and status 1, the progress view shows "0%" and a
                    // download starts; with status 2, the detail request is launched instead.
                    if ((multipleDownloadInfo ?: return).cutoutStencilType == 1) {
                        multipleDownloadInfo?.let {
                            applyProgressView.visibility = View.VISIBLE
                            applyProgressView.text = "0%"
                            startMultipleDownload(multipleDownloadInfo)
                        }
                    } else {
                        launchDetailRequest()
                    }
                } else {
                    if ((singleDownloadInfo ?: return).cutoutBackgroundType == 1) {
                        singleDownloadInfo?.let {
                            applyProgressView.visibility = View.VISIBLE
                            applyProgressView.text = "0%"
                            startSingleDownload(singleDownloadInfo)
                        }
                    } else {
                        launchDetailRequest()
                    }
                }
            }
            R.id.iv_shop_back,R.id.bg_detail_close -> {
                // The check avoids calling finish again on an activity that is already closing or
                // destroyed.
                if (!this@ShopDetailActivity.isDestroyed && !this@ShopDetailActivity.isFinishing) {
                    finish()
                }
            }

        }

    }


}
