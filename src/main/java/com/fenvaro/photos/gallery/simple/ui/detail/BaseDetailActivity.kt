package com.fenvaro.photos.gallery.simple.ui.detail

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import preference.AppPreferences
import theme.ThemeHelper
import java.lang.ref.WeakReference

/**
 * A full-screen viewer: applies the gallery's theme, then shows the detail view (a BaseDetailFragment made
 * by createDetailView from the intent's extras) when the subclass calls showDetail.
 */
abstract class BaseDetailActivity : BaseActivity() {
    private var detailView: DetailViewCallback? = null

    abstract fun createDetailView(bundle: Bundle?): DetailViewCallback

    /** Sets the screen's theme, dark or light. */
    abstract fun applyTheme(isDarkMode: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        val helper = ThemeHelper.instance ?: ThemeHelper().also {
            it.themeMode = AppPreferences.getInstance(this).preferences.getInt("key_theme", -1)
            ThemeHelper.instance = it
        }
        helper.activityRef = WeakReference(this)
        applyTheme(helper.isDarkMode())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery_activity_detail)
    }

    /** The detail view: the one shown, else a new one for the intent's extras. */
    fun getDetailView(): DetailViewCallback {
        detailView?.let { return it }
        val shown = supportFragmentManager.findFragmentById(R.id.detail_container) as? DetailViewCallback
        return (shown ?: createDetailView(intent?.extras)).also { detailView = it }
    }

    fun showDetail() {
        val view = getDetailView()
        if ((view as Fragment).isAdded) return
        supportFragmentManager.commit {
            replace(R.id.detail_container, view)
        }
    }

    /** The device's storage can't be read: says so and closes. */
    fun onStorageUnavailable() {
        Toast.makeText(this, R.string.gallery_storage_unavailable, Toast.LENGTH_SHORT).show()
        finish()
    }
}
