package naming;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names of the camera's media files. */
public final class FileNameUtil {
    private FileNameUtil() {
    }

    /** "IMG_20240131_235959" for the time a photo was taken. */
    public static String createFileName(long time) {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    /** "VID_20240131_235959" for the time a video was made. */
    public static String createVideoFileName(long time) {
        return "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }
}
