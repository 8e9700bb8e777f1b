/*
 * Application subclass that installs MultiDex as soon as the base context is attached, keeps
 * itself in a static field as the app context, runs the sticker-shop preparation and initialises
 * the gallery core only when read-storage permission is already granted. The other overrides give
 * the base application fixed answers: the app name, analytics off, default mode 0 and an empty
 * subtitle.
 */
package beauty.camera.sticker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.fenvaro.lib.photos.stickershop.prepare.PrepareHelper;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import gallery.lib.common.base.core.GalleryCore;

public class FuApplication extends AbstractApplication {
    private static Context appInstance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    /**
     * Returns null until onCreate has run, because appInstance is only assigned there.
     */
    public static Context getAppContext() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        PrepareHelper.getInstance(this).prepare();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            GalleryCore.init(getApplicationContext());
        }
    }

    @Override
    public String getAppName() {
        return "Camera15";
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    public int getDefaultMode() {
        return 0;
    }

    @Override
    public String getSubtitle() {
        return "";
    }
}
