package com.fenvaro.photos.gallery.simple.base

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.WindowInsetsControllerCompat
import support.PermissionUtils
import java.io.File

/**
 * The gallery screens' base: system bar style, storage permission (a grant scans the media again) and the
 * storage roots (folders offered as places to browse) of the home screens.
 */
open class BaseActivity : AppCompatActivity() {

    /** The storage roots built so far (home screens). */
    val rootList = ArrayList<StorageRoot>()

    /** Flags for the system bars' style: 0 keeps the bars' colours, light icons follow the theme. */
    open val darkStyleConfig: Int = 0

    /** The status bar colour's resource, 0 for the theme's. */
    open val statusBarColorRes: Int = 0

    /** Binds the screen's views (screens that set up their views in one step). */
    open fun setupViews() {
    }

    /** Dark screens get light bar icons, light screens dark ones. */
    fun styleSystemBars(isDark: Boolean, config: Int) {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.isAppearanceLightStatusBars = !isDark
        controller.isAppearanceLightNavigationBars = !isDark
        if (config != 0) {
            window.statusBarColor = getColor(config)
        }
    }

    /** Asks for the storage permission when it is missing. */
    fun checkStoragePermission() {
        PermissionUtils.hasFullAccess(this, true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /** A root for [file] under [name] with its content Uri through [authority]; null when it doesn't exist. */
    fun fileToRoot(name: String, file: File?, authority: String, icon: Int): StorageRoot? {
        if (file == null || !file.exists()) return null
        val uri = try {
            FileProvider.getUriForFile(this, authority, file)
        } catch (e: RuntimeException) {
            // Outside the provider's paths (or its root itself): the file's own Uri.
            Uri.fromFile(file)
        }
        return StorageRoot(name, file, uri, icon)
    }

    /**
     * The extra roots' folders: 0 the downloads, 1 the pictures, the shared one, else (with [appFolder]) the
     * app's own; null when none exists.
     */
    fun firstExistFile(context: Context, index: Int, appFolder: Boolean = true): File? {
        val type = if (index == 0) Environment.DIRECTORY_DOWNLOADS else Environment.DIRECTORY_PICTURES
        val shared = Environment.getExternalStoragePublicDirectory(type)
        return listOfNotNull(shared, if (appFolder) context.getExternalFilesDir(type) else null)
            .firstOrNull { it.exists() }
    }
}

/** A folder offered as a place to browse: its name, file, content Uri and icon. */
class StorageRoot(val name: String, val file: File, val uri: Uri, val icon: Int)
