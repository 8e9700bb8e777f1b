package storage

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException

/**
 * Puts files into MediaStore under scoped storage: a row in the chosen folder, then the file's bytes.
 */
object MediaFiles {
    /**
     * The folder of [file] relative to the external storage root, as MediaStore's relative_path takes it
     * ("DCIM/Camera/"), with [subDir] added; null when the file lies outside the root or outside the top
     * folders MediaStore takes for its kind (images: DCIM and Pictures; videos also Movies).
     */
    fun relativeDir(file: File, subDir: String, isImage: Boolean): String? {
        val root = Environment.getExternalStorageDirectory().path + "/"
        val folder = (file.parent ?: return null) + "/"
        if (!folder.startsWith(root)) return null
        val relative = folder.removePrefix(root) + if (subDir.isEmpty()) "" else "$subDir/"
        val tops = mutableListOf(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES)
        if (!isImage) tops.add(Environment.DIRECTORY_MOVIES)
        return if (relative.substringBefore('/') in tops) relative else null
    }

    fun insertImage(resolver: ContentResolver, sourcePath: String, relativeDir: String, values: ContentValues) =
        insert(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sourcePath, relativeDir, values)

    fun insertVideo(resolver: ContentResolver, sourcePath: String, relativeDir: String, values: ContentValues) =
        insert(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, sourcePath, relativeDir, values)

    /** Returns the new row's Uri, or null when the row or the copy fails (a row without its bytes is removed). */
    private fun insert(resolver: ContentResolver, collection: Uri, sourcePath: String, relativeDir: String, values: ContentValues): Uri? {
        val row = ContentValues(values)
        // MediaStore numbers the row and derives its bucket from the folder.
        row.remove(MediaStore.MediaColumns._ID)
        row.remove("bucket_id")
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir)
        val uri = resolver.insert(collection, row) ?: return null
        return try {
            resolver.openOutputStream(uri)!!.use { out -> File(sourcePath).inputStream().use { it.copyTo(out) } }
            uri
        } catch (e: IOException) {
            resolver.delete(uri, null, null)
            null
        }
    }
}
