package stats

import android.content.Context

/** One counted usage event, such as "sticker:use:42" used 7 times. */
class UsageEvent(val eventName: String, val value: Int)

/**
 * The app's usage counts, kept in the "usage_statistics" preferences file: each entry's key is an
 * event name and its value the count.
 */
object UsageStatistics {
    @JvmStatic
    fun events(context: Context): List<UsageEvent> =
        context.getSharedPreferences("usage_statistics", Context.MODE_PRIVATE).all
            .mapNotNull { (name, value) -> (value as? Int)?.let { UsageEvent(name, it) } }
}
