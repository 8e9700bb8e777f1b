package logging

import android.util.Log

/**
 * The gallery's warnings: a message, the value it is about (a path) and a tag.
 */
object LogUtil {
    @JvmStatic
    fun log(message: String, value: String?, tag: String) {
        Log.w(tag, message + value)
    }
}
