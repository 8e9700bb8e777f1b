package beauty.camera.sticker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.startup.Initializer;

import beauty.camera.sticker.faceunity.FaceUnityController;

import java.util.Collections;
import java.util.List;

/**
 * App Startup Initializer for FaceUnity
 */
public class FaceUnityProcessorInit implements Initializer<Void> {
    /**
     * No other initializer has to run before this one.
     */
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    /**
     * FaceUnityController is initialised on a background thread so app startup does not wait for
     * it. There is no value for dependents, so this returns null.
     */
    @Override
    public Void create(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FaceUnityController.init(context);
                } catch (UnsatisfiedLinkError e) {
                    // A Toast shown from this worker thread needs a Looper, so one is prepared and
                    // run on this thread until the toast has been shown, then the app exits.
                    Looper.prepare();
                    Toast.makeText(context,
                            "The app "
                                    + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                                    + " is missing required components and must be reinstalled from the Google Play Store",
                            Toast.LENGTH_LONG).show();
                    new Handler(Looper.myLooper()).postDelayed(() -> Looper.myLooper().quit(), 3500);
                    Looper.loop();
                    System.exit(0);
                }
            }
        }).start();
        return null;
    }
}
