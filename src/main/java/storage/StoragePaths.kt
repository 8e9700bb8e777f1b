package storage

import android.os.Build
import android.os.Environment
import java.io.File

/**
 * Where the device keeps its media: whether storage is scoped (Android 10 and later, where files are
 * reached through MediaStore), and the download and screenshot folders.
 */
object StoragePaths {
    @JvmStatic
    fun isScopedStorage() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    val downloadFolderPath: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path

    val screenshotsFolderPath: String
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").path
}
