package fileutils

/**
 * The parts of a file name: "a.b.jpg" has the base name "a.b" and the extension "jpg".
 */
object FileNames {
    fun baseName(name: String) = name.substringBeforeLast('.')

    fun extension(name: String) = name.substringAfterLast('.', "")
}
