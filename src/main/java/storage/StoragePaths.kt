package storage

import android.os.Build
import android.os.Environment
import java.io.File

/**
 * Where the device keeps its media: whether storage is scoped (Android 10 and later, where files are
 * reached through MediaStore), available, or open to partial access, its root, and the download and
 * screenshot folders.
 */
object StoragePaths {
    @JvmStatic
    fun isScopedStorage() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Whether the shared storage can be read (mounted). */
    @JvmStatic
    fun isAvailable() = Environment.getExternalStorageState().let {
        it == Environment.MEDIA_MOUNTED || it == Environment.MEDIA_MOUNTED_READ_ONLY
    }

    /**
     * Whether the device lets the user grant access to only some photos and videos (Android 14 and later),
     * where the gallery shows a banner asking for full access instead of asking at start.
     */
    @JvmStatic
    fun isLimitedAccessMode() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /** The primary shared storage's root folder. */
    val primaryStorageDir: File
        get() = Environment.getExternalStorageDirectory()

    val downloadFolderPath: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path

    val screenshotsFolderPath: String
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").path
}
