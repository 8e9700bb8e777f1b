package theme

import android.app.Activity
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import java.lang.ref.WeakReference

/**
 * The gallery's theme: the stored mode ("key_theme": AppCompatDelegate's night modes, -1 to follow the
 * system) and the activity being styled, held weakly.
 */
class ThemeHelper {
    var themeMode = -1
    var activityRef: WeakReference<Activity>? = null

    fun isDarkMode(): Boolean = when (themeMode) {
        AppCompatDelegate.MODE_NIGHT_YES -> true
        AppCompatDelegate.MODE_NIGHT_NO -> false
        else -> activityRef?.get()?.resources?.configuration?.let {
            it.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        } ?: false
    }

    companion object {
        @JvmStatic
        var instance: ThemeHelper? = null
    }
}
