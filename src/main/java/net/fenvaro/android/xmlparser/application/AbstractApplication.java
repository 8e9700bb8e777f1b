package net.fenvaro.android.xmlparser.application;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * The app's base Application: what the app is called and the permissions its media screens need.
 */
public abstract class AbstractApplication extends Application {
    /** The permissions that give access to the device's photos and videos on this platform. */
    public static final List<String> storagePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
            : Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    public abstract String getAppName();

    public abstract boolean isAnalyticsEnabled();

    public abstract int getDefaultMode();

    public abstract String getSubtitle();

    /** Whether the app shows ads at all (the ads SDK starts only then). */
    public boolean isMobileAdsEnabled() {
        return true;
    }

    /** Whether ads play muted. */
    public boolean getAdsAudioSetting() {
        return true;
    }

    /** Records a visit to the home screen when the app collects analytics. */
    public static void onHomeResume(Application application) {
        if (application instanceof AbstractApplication && ((AbstractApplication) application).isAnalyticsEnabled()) {
            Log.i("Analytics", ((AbstractApplication) application).getAppName() + ": home");
        }
    }
}
