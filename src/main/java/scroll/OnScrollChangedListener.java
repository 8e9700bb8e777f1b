package scroll;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The processing service's bitmap pool: keeps up to the given number of released bitmaps of each
 * size for reuse, and recycles the rest.
 */
public class OnScrollChangedListener {
    private final int perSize;
    private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public OnScrollChangedListener(int perSize) {
        this.perSize = perSize;
    }

    /** A mutable ARGB_8888 bitmap of the size, reused from the pool if it holds one. */
    public synchronized Bitmap obtain(int width, int height) {
        for (int i = 0; i < this.bitmaps.size(); i++) {
            Bitmap bitmap = this.bitmaps.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                this.bitmaps.remove(i);
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public synchronized void put(Bitmap bitmap) {
        int sameSize = 0;
        for (Bitmap pooled : this.bitmaps) {
            if (pooled.getWidth() == bitmap.getWidth() && pooled.getHeight() == bitmap.getHeight()) {
                sameSize++;
            }
        }
        if (sameSize < this.perSize && !bitmap.isRecycled() && bitmap.isMutable()) {
            this.bitmaps.add(bitmap);
        } else if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public synchronized void release() {
        for (Bitmap bitmap : this.bitmaps) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        this.bitmaps.clear();
    }
}
