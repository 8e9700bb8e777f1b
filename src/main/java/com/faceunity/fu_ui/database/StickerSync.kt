package com.faceunity.fu_ui.database

import com.faceunity.fu_ui.database.dbBean.StickerBean
import com.faceunity.fu_ui.database.dbBean.StickerCategory
import diff.ItemDiff
import stats.UsageEvent

/** How the catalogue's rows are matched with the stored ones: by name and by sticker id. */
object ItemComparator {
    fun categoryComparator(a: StickerCategory, b: StickerCategory): Boolean = a.customEquals(b)

    fun stickerComparator(a: StickerBean, b: StickerBean): Boolean = a.customEquals(b)
}

/**
 * Sorts each change of an [ItemDiff] into rows to insert, to keep (as the fresh list gives them, with
 * a sticker's local use count and download state) and to delete.
 */
class ItemPartitioner<T>(
    private val insert: MutableList<T>,
    private val keep: MutableList<T>,
    private val fresh: List<T>,
    private val delete: MutableList<T>,
) : (ItemDiff.Change<T>) -> Unit {
    constructor(insert: ArrayList<T>, fresh: List<T>, keep: ArrayList<T>, delete: ArrayList<T>) : this(insert, keep, fresh, delete)

    override fun invoke(change: ItemDiff.Change<T>) {
        val stored = change.stored
        when {
            change.freshIndex < 0 -> delete.add(stored!!)
            stored == null -> insert.add(fresh[change.freshIndex])
            else -> {
                val item = fresh[change.freshIndex]
                if (stored is StickerBean && item is StickerBean) {
                    item.userCount = stored.userCount
                    item.downloadState = stored.downloadState
                }
                keep.add(item)
            }
        }
    }
}

/** Orders usage events by their count. */
object EventOrder {
    fun stickerByValueDesc(a: UsageEvent, b: UsageEvent): Int = b.value.compareTo(a.value)
}
