package util

import android.app.Activity
import bus.EventBusUtils
import preference.AppPreferences
import theme.ThemeHelper
import java.lang.ref.WeakReference

/** The gallery's theme holder and its event bus registration, for the select and cutout screens. */
object GalleryUtils {
    /** The shared theme holder (made from "key_theme" on first use), now styling [activity]. */
    @JvmStatic
    fun getThemeManager(activity: Activity): ThemeHelper {
        val helper = ThemeHelper.instance ?: ThemeHelper().also {
            it.themeMode = AppPreferences.getInstance(activity).preferences.getInt("key_theme", -1)
            ThemeHelper.instance = it
        }
        helper.activityRef = WeakReference(activity)
        return helper
    }

    @JvmStatic
    fun registerEventBus(subscriber: Any) = EventBusUtils.register(subscriber)

    @JvmStatic
    fun unregisterEventBus(subscriber: Any) = EventBusUtils.unregister(subscriber)
}
