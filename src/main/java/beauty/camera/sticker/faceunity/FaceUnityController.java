package beauty.camera.sticker.faceunity;

import android.content.Context;

import faceeffects.FaceEffectsSdk;

/**
 * The app's hold on the face-effects SDK: loads its native library and authenticates once per
 * process. A missing library throws UnsatisfiedLinkError to the caller.
 */
public final class FaceUnityController {
    private static volatile boolean initialized;

    private FaceUnityController() {
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        FaceEffectsSdk.loadLibrary();
        initialized = FaceEffectsSdk.setup(context.getApplicationContext());
    }
}
