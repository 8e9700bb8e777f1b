/*
 * Sets a screen's status bar and navigation bar colours on its window, each from a colour value
 * passed in.
 */
package ui;

import android.app.Activity;

/** System bar colours of a screen. */
public class StatusBarUtils {
    public static void setStatusAndNavigationBarColor(Activity activity, int statusBarColor, int navigationBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
        activity.getWindow().setNavigationBarColor(navigationBarColor);
    }
}
