package dialog

import android.app.AlertDialog
import android.content.Context
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem

/** The album select bar's dialogs: an album's details, and a list of choices. */
object AlbumDialogs {
    /** The album's name, folder and counts; [onOk] runs when it is closed with OK. */
    @JvmStatic
    fun showAlbumInfo(context: Context, album: AlbumItem, onOk: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(album.getDisplayName(context))
            .setMessage(context.getString(R.string.gallery_album_info, album.folderPath,
                album.imageCount?.get() ?: 0, album.videoCount?.get() ?: 0))
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .show()
    }

    /** The choices; [onChosen] gets the index of the one tapped. */
    @JvmStatic
    fun showList(context: Context, items: Array<String>, onChosen: (Int) -> Unit) {
        AlertDialog.Builder(context)
            .setItems(items) { _, which -> onChosen(which) }
            .show()
    }
}
