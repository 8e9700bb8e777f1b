package decoder;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The last try, for images too large for the others: decodes the file at half the size the
 * default decoder takes, in RGB_565, then copies it into ARGB_8888 for the filters.
 */
public class FallbackDecoder {
    public Bitmap decode(Uri uri, int maxSize) {
        if (uri.getPath() == null) {
            return null;
        }
        Bitmap small = DefaultDecoder.decodeFile(uri.getPath(), maxSize, 2, Bitmap.Config.RGB_565);
        return small == null ? null : small.copy(Bitmap.Config.ARGB_8888, false);
    }
}
