package fileutils

/**
 * The parts of a file name: "a.b.jpg" has the base name "a.b" and the extension "jpg".
 */
object FileNames {
    fun baseName(name: String) = name.substringBeforeLast('.')

    fun extension(name: String) = name.substringAfterLast('.', "")

    /** The current time for a file name, e.g. "20240131_235959123". */
    @JvmStatic
    fun timestamp(): String = java.text.SimpleDateFormat("yyyyMMdd_HHmmssSSS", java.util.Locale.US).format(java.util.Date())
}
