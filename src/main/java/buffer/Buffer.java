package buffer;

import android.graphics.Bitmap;

import scroll.OnScrollChangedListener;

/** One bitmap of an image's edits; released into the pool it came from, or recycled. */
public class Buffer {
    public Bitmap bitmap;
    private final OnScrollChangedListener pool;

    public Buffer(Bitmap bitmap, OnScrollChangedListener pool) {
        this.bitmap = bitmap;
        this.pool = pool;
    }

    public void release() {
        if (this.bitmap != null) {
            if (this.pool != null) {
                this.pool.put(this.bitmap);
            } else if (!this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
        }
    }
}
