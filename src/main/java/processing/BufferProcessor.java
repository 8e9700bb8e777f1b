/*
 * apply copies the source bitmap into a same-sized pooled bitmap, so the source buffer's pixels
 * are not passed to any filter. It then feeds each filter's output into the next and registers the
 * final bitmap with the resource as a new buffer. Filters are cached by key for the processor's
 * lifetime. A key the registry cannot create is skipped without error.
 */
package processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenvaro.photos.imagefilters.FilterRegistry;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.params.FilterParams;
import com.fenvaro.photos.imageprocs.ProcessingType;

import buffer.Buffer;
import buffer.BufferResource;

import edit.WorkerSession;

import scroll.OnScrollChangedListener;

import java.util.HashMap;
import java.util.List;

/**
 * Applies filters to a copy of a buffer, in a bitmap from the pool, and keeps the result as a new
 * buffer of the image's resource. Each filter is made once per image and reused.
 */
public class BufferProcessor {
    private final Context context;
    private final WorkerSession session;
    private final BufferResource resource;
    private final OnScrollChangedListener bitmapPool;
    /**
     * Keyed by FilterParams key. One filter instance serves every later call with that key, so any
     * state it holds carries over between images processed here.
     */
    private final HashMap<String, ImageFilter> filters = new HashMap<>();

    public BufferProcessor(Context context, WorkerSession session, BufferResource resource, OnScrollChangedListener bitmapPool) {
        this.context = context;
        this.session = session;
        this.resource = resource;
        this.bitmapPool = bitmapPool;
    }

    public ProcessingType getType() {
        return ProcessingType.Buffer;
    }

    @SuppressWarnings("unchecked")
    public Buffer apply(Buffer source, List<FilterParams> edits) {
        Bitmap bitmap = this.bitmapPool.obtain(source.bitmap.getWidth(), source.bitmap.getHeight());
        // Drawing at the origin with no paint copies the source pixels unchanged into the pooled
        // bitmap.
        new Canvas(bitmap).drawBitmap(source.bitmap, 0, 0, null);
        for (FilterParams params : edits) {
            ImageFilter filter = this.filters.get(params.getKey());
            if (filter == null) {
                filter = FilterRegistry.createFilter(params.getKey(), this.context);
                if (filter == null) {
                    // An unknown key leaves the bitmap as it is and is not cached, so the registry
                    // is asked again on the next call.
                    continue;
                }
                this.filters.put(params.getKey(), filter);
            }
            // The bitmap the filter returns feeds the next step. For example, edits [A, unknown,
            // C] give C(A(copy)).
            bitmap = filter.apply(bitmap, params);
        }
        return this.resource.addBuffer(bitmap, this.bitmapPool);
    }
}
