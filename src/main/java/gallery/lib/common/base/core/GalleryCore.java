package gallery.lib.common.base.core;

import android.app.Application;
import android.content.Context;

import com.fenvaro.photos.gallery.simple.GalleryLoader;

/**
 * The gallery's start with the app (SimpleGalleryInitializer, and FuApplication's MediaLibrary.init): the
 * first start scans the device's media into the media database when storage permission is granted.
 */
public final class GalleryCore {
    private static volatile GalleryCore instance;

    private boolean initialized;

    private GalleryCore() {
    }

    public static GalleryCore getInstance() {
        if (instance == null) {
            synchronized (GalleryCore.class) {
                if (instance == null) {
                    instance = new GalleryCore();
                }
            }
        }
        return instance;
    }

    /** Initializes the gallery from any context of the app (FuApplication's MediaLibrary.init). */
    public static void init(Context context) {
        getInstance().initialize((Application) context.getApplicationContext());
    }

    /** Runs once per process: later calls (the app start's second caller) do nothing. */
    public synchronized void initialize(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        GalleryLoader.getInstance().loadMedia(application);
    }
}
