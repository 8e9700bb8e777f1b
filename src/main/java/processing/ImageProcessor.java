package processing;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.photos.imageprocs.ProcessingType;

import buffer.Buffer;
import buffer.BufferResource;

import db.ProcessingCallback;

import decoder.ContentDecoder;
import decoder.DefaultDecoder;
import decoder.FallbackDecoder;

import edit.EditResult;
import edit.WorkerSession;

import options.LoadOptions;

import scroll.OnScrollChangedListener;

import java.util.ArrayList;

/**
 * Runs an image's tasks on its session's thread, one at a time in the order submitted: decodes the
 * image once (through Glide, else the decoders), keeps it as the resource's first buffer, and has
 * the buffer processor apply each task's filters.
 */
public class ImageProcessor {
    public ArrayList<EditResult> pending;
    public boolean running;
    public ProcessingCallback callback;
    public OnScrollChangedListener bitmapPool;
    public BufferResource resource;
    public LoadOptions options;
    public RequestBuilder<Bitmap> requestBuilder;
    public DefaultDecoder decoder;
    public ContentDecoder contentDecoder;
    public FallbackDecoder fallbackDecoder;
    private final WorkerSession session;

    public ImageProcessor(WorkerSession session) {
        this.session = session;
    }

    public ProcessingType getType() {
        return ProcessingType.Image;
    }

    public void submit(EditResult task) {
        synchronized (this) {
            this.pending.add(task);
            if (this.running) {
                return;
            }
            this.running = true;
        }
        this.session.handler.post(this::next);
    }

    /** Has the session's thread run the next pending task. */
    public void submitNext() {
        this.session.handler.post(this::next);
    }

    /** Runs the next pending task; the callback calls it again once the result is delivered. */
    public void next() {
        EditResult task;
        synchronized (this) {
            if (this.pending.isEmpty()) {
                this.running = false;
                return;
            }
            task = this.pending.remove(0);
        }
        if (task instanceof AdapterTask) {
            synchronized (this) {
                this.pending.addAll(0, ((AdapterTask) task).results);
            }
            next();
        } else if (task instanceof ImageTask) {
            ImageTask imageTask = (ImageTask) task;
            Buffer source = load(imageTask.uri);
            Buffer result = source;
            if (source != null && !imageTask.filters.isEmpty()) {
                BufferProcessor bufferProcessor = (BufferProcessor) this.session.processors.get(ProcessingType.Buffer.getValue());
                result = bufferProcessor.apply(source, imageTask.filters);
            }
            this.callback.deliver(imageTask.target, result);
        } else {
            next();
        }
    }

    /** The decoded image, decoded on first use; null if no decoder can read it. */
    private Buffer load(Uri uri) {
        if (this.resource.buffers.size() > 0) {
            return this.resource.getBuffer(0);
        }
        int size = this.options.getOverrideWidth();
        Bitmap bitmap = null;
        try {
            bitmap = this.requestBuilder.load(uri).submit().get();
        } catch (Exception e) {
            Log.w("ImageProcessor", "Glide could not load " + uri, e);
        }
        if (bitmap == null) {
            bitmap = this.decoder.decode(uri, size);
        }
        if (bitmap == null) {
            bitmap = this.contentDecoder.decode(uri, size);
        }
        if (bitmap == null) {
            bitmap = this.fallbackDecoder.decode(uri, size);
        }
        return bitmap == null ? null : this.resource.addBuffer(bitmap, null);
    }
}
