package fileutils

import java.io.File

/**
 * File copy and delete for the gallery's moves.
 */
object FileOps {
    /** Throws an IOException when the source can't be read or the target exists or can't be written. */
    fun copyFile(source: File, target: File) {
        source.copyTo(target)
    }

    fun deleteFile(file: File) = file.delete()
}
