package diff

/**
 * Matches a stored list against a fresh one with [same]. Each change holds the stored item (null
 * for an item only in the fresh list) and the index of its match in the fresh list (-1 for an item
 * only in the stored list).
 */
class ItemDiff<T>(private val stored: List<T>, private val fresh: List<T>, private val same: (T, T) -> Boolean) {
    class Change<T>(val stored: T?, val freshIndex: Int)

    fun compute(): List<Change<T>> {
        val changes = ArrayList<Change<T>>()
        stored.forEach { old -> changes.add(Change(old, fresh.indexOfFirst { same(old, it) })) }
        fresh.forEachIndexed { index, new ->
            if (stored.none { same(it, new) }) changes.add(Change(null, index))
        }
        return changes
    }
}
