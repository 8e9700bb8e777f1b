package host

import android.app.Activity

/** An activity hosting media lists: the detail screen its items open in, and how it opens. */
interface MediaHost {
    val detailActivityClass: Class<*>

    fun isOverlayEnabled(): Boolean = false
}

/** An activity hosting the album list: the detail screen its items open in. */
interface AlbumActivityHost {
    val detailActivityClass: Class<out Activity>

    val isSwipeEnabled: Boolean
}
