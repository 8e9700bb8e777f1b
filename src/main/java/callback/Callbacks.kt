package callback

/** Taps on a detail screen's bottom bar (DetailBottomControlBar and its subclasses). */
interface BottomBarCallback {
    fun onShareClick()
    fun onEditClick()
    fun onDeleteClick()
    fun onMoreClick()
    fun onRestoreClick() {}
    fun onUnlockClick() {}
    fun onLandscapeClick() {}
}

/** The owner of an album select bar (SelectAlbumControlBar): the album list. */
interface SelectAlbumCallback
