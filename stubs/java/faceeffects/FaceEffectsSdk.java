package faceeffects;

import android.content.Context;

/**
 * Stand-in for the face-effects SDK (a renderer with a native library and a licence check). Nothing
 * is rendered here: loading and authentication always succeed, and every frame passes through
 * unchanged. A test may set {@link #nativeLibraryPresent} to false to see the app's path for a
 * missing native library.
 */
public final class FaceEffectsSdk {
    public static volatile boolean nativeLibraryPresent = true;

    private FaceEffectsSdk() {
    }

    /** Loads the SDK's native library; throws as System.loadLibrary does when it is missing. */
    public static void loadLibrary() {
        if (!nativeLibraryPresent) {
            throw new UnsatisfiedLinkError("face-effects native library not found");
        }
    }

    /** Authenticates the app with its licence; the stand-in accepts every app. */
    public static boolean setup(Context context) {
        return true;
    }
}
