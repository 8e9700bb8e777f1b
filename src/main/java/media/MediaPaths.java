package media;

import android.os.Environment;

/** The folders (absolute paths) where the camera's photos and videos are written by path. */
public final class MediaPaths {
    public static final String PHOTO_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
    public static final String VIDEO_DIR = PHOTO_DIR;

    private MediaPaths() {
    }
}
