/*
 * Decodes an image in two passes, with separate streams from the content resolver: the first reads
 * only the bounds, and the second decodes at a power-of-two sample size chosen from them.
 */
package decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes an image the content resolver opens (content, android.resource and file uris). */
public class ContentDecoder {
    private final Context context;

    public ContentDecoder(Context context) {
        this.context = context;
    }

    /**
     * Opens the uri twice, because the bounds pass uses up its stream. Returns null if either open
     * or decode throws.
     */
    public Bitmap decode(Uri uri, int maxSize) {
        ContentResolver resolver = this.context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        // Example: a 4000x3000 image with maxSize 1000 gives 4000 > 2000, so the sample becomes 2.
        // Then 2000 is not more than 2000, so the decode is about 2000x1500.
        options.inSampleSize = DefaultDecoder.sampleSize(options.outWidth, options.outHeight, maxSize);
        options.inJustDecodeBounds = false;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
