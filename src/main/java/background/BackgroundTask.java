/*
 * Runs as an EditTask whose doWork loads a background bitmap and, when the blur radius is
 * positive, blurs it. Loading decodes twice: first a bounds-only pass to read the size, then a
 * real pass with a power-of-two sample size that brings the longer side to maxSize or below. The
 * result is copied into a mutable ARGB_8888 bitmap. decode and blur are static, so they can also
 * be called on their own.
 */
package background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import task.EditTask;
import task.TaskInput;

/** Decodes a background (a file path or a content uri), at most maxSize on its longer side, blurred by blurRadius. */
public class BackgroundTask extends EditTask<TaskInput, Bitmap, Void> {
    private final Object source;
    private final int blurRadius;
    private final int maxSize;

    public BackgroundTask(Object source, int blurRadius, int maxSize) {
        this.source = source;
        this.blurRadius = blurRadius;
        this.maxSize = maxSize;
    }

    @Override
    protected Bitmap doWork(Context context) throws Exception {
        Bitmap bitmap = decode(context, source, maxSize);
        // A radius of 0 or less returns the decoded bitmap unchanged; a null decode stays null,
        // because blur returns null for it.
        return blurRadius > 0 ? blur(bitmap, blurRadius) : bitmap;
    }

    public static Bitmap decode(Context context, Object source, int maxSize) throws Exception {
        if (source == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this read only fills outWidth and outHeight and allocates
        // no pixels; each read opens its own stream, since the first one is used up.
        read(context, source, options);
        options.inSampleSize = 1;
        // For example, 4000x3000 with maxSize 1024: 4000/1 and 4000/2 are both above 1024,
        // 4000/4=1000 is not, so inSampleSize ends at 4. A maxSize of 0 or less keeps full size.
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = read(context, source, options);
        // The copy yields a mutable ARGB_8888 bitmap whatever config was decoded; a failed decode
        // returns null.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private static Bitmap read(Context context, Object source, BitmapFactory.Options options) throws Exception {
        // Read through a buffer: the decoder then reads the bytes, not the file descriptor.
        try (InputStream in = new BufferedInputStream(source instanceof Uri
                ? context.getContentResolver().openInputStream((Uri) source) : new FileInputStream(source.toString()))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Box blur of the given radius, a horizontal and a vertical pass. */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // By swapping length and lines, the first pass walks each row (step 1, rows w apart) and
        // the second walks each column (step w, columns 1 apart).
        pixels = pass(pixels, w, h, radius, 1, w);
        pixels = pass(pixels, h, w, radius, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static int[] pass(int[] in, int length, int lines, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped to the line's ends, so edge pixels average fewer
                // neighbours: radius 2 at i=0 takes k=0..2, giving n=3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // Integer division truncates each channel's average; alpha was unpacked with >>>,
                // so it stays within 0..255.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
