package callbacks

import android.view.View

/** Actions of the bottom bar shown while media are selected (SelectBottomControlBar). */
interface MediaSelectCallback {
    fun onShare()
    fun onCollage()
    fun onFavorite(favorite: Boolean)
    fun onRename()
    fun onDelete()
    fun onMore(view: View)
    fun onRecover()
    fun onDecrypt()
}
