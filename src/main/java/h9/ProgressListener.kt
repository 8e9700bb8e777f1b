package h9

/** A playing video's position and duration, in milliseconds (PlayerController, GalleryVideoView). */
fun interface ProgressListener {
    fun onProgress(position: Int, duration: Int)
}
