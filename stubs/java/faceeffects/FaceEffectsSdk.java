package faceeffects;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the face-effects SDK (a renderer with a native library and a licence check). Nothing
 * is rendered here: loading and authentication always succeed, and every frame passes through
 * unchanged. A test may set {@link #nativeLibraryPresent} to false to see the app's path for a
 * missing native library. Items (effects, beauty, filters, makeup) and their parameters are accepted and
 * change nothing: a rendered photo is a copy of its input frame, and a recording of a video is the video's
 * own bytes.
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

    /** Loads an effect bundle (null unloads the current one); accepted, nothing is drawn. */
    public static void loadItem(String bundlePath) {
    }

    /** Sets a parameter of the loaded items (beauty levels, filter, makeup); accepted, nothing changes. */
    public static void setItemParam(String name, Object value) {
    }

    /** Renders one frame with the loaded items: the stand-in hands back a copy of the frame. */
    public static Bitmap renderFrame(Bitmap frame) {
        return frame.copy(frame.getConfig() != null ? frame.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    /** Renders and encodes a played video into out: with frames passing through, the video's own bytes. */
    public static void encodeVideo(InputStream video, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = video.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }
}
