package event

import android.content.Intent
import com.fenvaro.photos.gallery.data.bean.MediaItem

/*
 * The gallery's EventBus events (posted and received on the main thread).
 */

/** A screen's activity result, passed on to the fragments that started the request. */
class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)

/** A list entered (true) or left (false) select mode. */
class SelectModeChangeEvent(val selectMode: Boolean)

/** How many items are selected, and whether that is all of them. */
class SelectSizeChangeEvent(val count: Int, val allSelected: Boolean)

/** The item a detail screen returned to, for the list that opened it (its shared element). */
class SharedResultEvent(val item: MediaItem, val fromFragment: String?)

/** The device's media changed (an item was deleted, renamed or favourited). */
class MemoryUpdatedEvent
