/*
 * Starts another app by package name in up to three steps: the installed app's own launch intent,
 * else a market-scheme store link, and if no app handles that link, the store's web page.
 */
package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens another app: the app itself where it is installed, else its store page. */
public final class PackageUtils {
    private PackageUtils() {
    }

    public static void openPackage(Activity activity, String packageName) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher entry, so the store link takes its place.
        if (launch == null) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        try {
            activity.startActivity(launch);
        } catch (ActivityNotFoundException e) {
            // Reached only when startActivity finds no handler, for example no store app for the
            // market link, so the web address is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
