/*
 * Looks up the default SharedPreferences through the application context on every call and writes
 * one value using an editor that matches its type.
 */
package prefs

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import beauty.camera.sticker.FuApplication

/**
 * The app's key/value store: the default SharedPreferences of the running application.
 */
object SpUtil {
    fun store(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(FuApplication.getAppContext())

    fun put(value: Any, key: String) {
        val editor = store().edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
