package buffer;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** Every bitmap the service made, by image, so that the service can recycle them when it ends. */
public class BitmapCache {
    public final HashMap<String, BitmapBucket> buckets = new HashMap<>();

    public synchronized void add(String key, Bitmap bitmap) {
        BitmapBucket bucket = this.buckets.get(key);
        if (bucket == null) {
            bucket = new BitmapBucket();
            this.buckets.put(key, bucket);
        }
        bucket.bitmaps.add(new WeakReference<>(bitmap));
    }
}
