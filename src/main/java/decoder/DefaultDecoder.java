package decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes an image file (a file uri or a bare path), sampled down to about the given size. */
public class DefaultDecoder {
    public Bitmap decode(Uri uri, int maxSize) {
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            return null;
        }
        return decodeFile(uri.getPath(), maxSize, 1, Bitmap.Config.ARGB_8888);
    }

    /** Decodes the file at the sample size that fits maxSize times the extra sampling; null if unreadable. */
    static Bitmap decodeFile(String path, int maxSize, int extraSample, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSize) * extraSample;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The power of two that brings the longer side down to at most twice maxSize. */
    static int sampleSize(int width, int height, int maxSize) {
        int sample = 1;
        while (Math.max(width, height) / sample > maxSize * 2) {
            sample *= 2;
        }
        return sample;
    }
}
