package buffer;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The buffers of one image: first the decoded image, then each result, in order. Each bitmap is
 * also noted in the cache's bitmaps, so that all are recycled when the service ends.
 */
public class BufferResource {
    public final ArrayList<Buffer> buffers = new ArrayList<>();
    private final String key;
    private final BitmapCache bitmapCache;

    public BufferResource(String key, BitmapCache bitmapCache) {
        this.key = key;
        this.bitmapCache = bitmapCache;
    }

    public synchronized Buffer getBuffer(int index) {
        return this.buffers.get(index);
    }

    public synchronized Buffer addBuffer(Bitmap bitmap, scroll.OnScrollChangedListener pool) {
        Buffer buffer = new Buffer(bitmap, pool);
        this.buffers.add(buffer);
        this.bitmapCache.add(this.key, bitmap);
        return buffer;
    }
}
