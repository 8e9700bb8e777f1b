/*
 * Runs as a bound Android service that turns edit results into image work, keeping one
 * ProcessingRequest per Uri. Each request gets its own WorkerSession holding an ImageProcessor,
 * which loads through Glide bounded by targetSize with no disk or memory caching, and a
 * BufferProcessor; both share the Uri's BufferResource. dispatch routes each EditResult by its
 * runtime type: standalone tasks go to a new StandaloneTaskRunner, image and adapter tasks to the
 * Uri's request, and history tasks to a lazily created Worker. Sequence tasks and Extend-mode
 * adapter tasks are split into their children and dispatched again. onCreate must have built
 * resourceCache before any request can be made, and onDestroy releases requests, the worker
 * thread, buffers and cached bitmaps.
 */
package com.fenvaro.photos.imageprocs;

import resource.ResourceCache;

import processing.AdapterTask;
import processing.BufferProcessor;
import processing.HistoryTask;
import processing.ImageProcessor;
import processing.ImageTask;
import processing.ProcessingBinder;
import processing.ProcessingRequest;
import processing.ResultMode;
import processing.SequenceTask;
import processing.StandaloneTask;
import processing.StandaloneTaskRunner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import scroll.OnScrollChangedListener;

import buffer.BitmapBucket;
import buffer.BitmapCache;
import buffer.Buffer;
import buffer.BufferResource;

import decoder.ContentDecoder;
import decoder.DefaultDecoder;
import decoder.FallbackDecoder;

import edit.EditResult;
import edit.Worker;
import edit.WorkerSession;

import options.LoadOptions;

import db.ProcessingCallback;

import task.EditTask;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProcessingService extends Service {
    /**
     * Lookup by Uri so repeated calls reuse one request; requests holds the same objects in
     * creation order so onDestroy can release each of them.
     */
    public final HashMap requestsByUri = new HashMap();
    public final ArrayList requests = new ArrayList();
    public ResourceCache resourceCache;
    public Worker worker;
    /**
     * Used as both width and height of the Glide override; with centerInside a 4000x3000 source
     * comes out at most 1080x810, keeping its aspect ratio.
     */
    public int targetSize = 1080;
    public OnScrollChangedListener bitmapPool;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    public final ProcessingBinder binder = new LocalBinder(this);

    public ProcessingService() {
    }

    /**
     * Returns the existing request for the Uri or builds and registers a new one; returns null
     * while resourceCache is null, which happens before onCreate or if onCreate failed.
     */
    public final ProcessingRequest obtainRequest(Uri uri) {
        ProcessingRequest request = (ProcessingRequest) this.requestsByUri.get(uri);
        if (request == null) {
            ResourceCache resourceCache = this.resourceCache;
            if (resourceCache == null) {
                return null;
            }

            BufferResource bufferResource = resourceCache.obtain(uri);
            request = new ProcessingRequest();
            WorkerSession workerSession = new WorkerSession();
            request.session = workerSession;
            // The callback and the image processor point at each other, since callback.processor
            // is set below.
            ProcessingCallback callback = new ProcessingCallback(this, true);
            request.callback = callback;

            ImageProcessor imageProcessor = new ImageProcessor(workerSession);
            imageProcessor.pending = new ArrayList<>();
            imageProcessor.running = false;
            imageProcessor.callback = callback;
            imageProcessor.bitmapPool = bitmapPool;
            callback.processor = imageProcessor;
            imageProcessor.resource = bufferResource;
            LoadOptions options = imageProcessor.options = (LoadOptions) LoadOptions.create().override(targetSize, targetSize);
            // Disk and memory caching are both off, so each load decodes from the source at the
            // overridden size.
            imageProcessor.requestBuilder = (RequestBuilder<Bitmap>) ((RequestBuilder<Bitmap>) ((RequestBuilder<Bitmap>) Glide.with(this)
                    .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)).skipMemoryCache(true)).apply(options).centerInside();
            imageProcessor.decoder = new DefaultDecoder();
            imageProcessor.contentDecoder = new ContentDecoder(this);
            imageProcessor.fallbackDecoder = new FallbackDecoder();
            request.imageProcessor = imageProcessor;

            BufferProcessor bufferProcessor = new BufferProcessor(this, workerSession, bufferResource, bitmapPool);
            request.bufferProcessor = bufferProcessor;

            // Processors are keyed by their type value, so a second processor with the same value
            // would replace the first.
            workerSession.processors.put(imageProcessor.getType().getValue(), imageProcessor);
            workerSession.processors.put(bufferProcessor.getType().getValue(), bufferProcessor);

            // Registering the request here is what makes later calls with the same Uri return it
            // instead of building another.
            this.requestsByUri.put(uri, request);

            if (requests != null) {
                requests.add(request);
            }
        }

        return request;
    }

    /**
     * Nested results re-enter this method on the same thread, which Java's reentrant monitor
     * allows. For example, a SequenceTask of [ImageTask(u), HistoryTask] first submits to u's
     * request and then posts to the worker.
     */
    public final synchronized void dispatch(EditResult result) {
        if (result instanceof StandaloneTask) {
            // Each standalone task gets its own runner and is started by message 1 on that
            // runner's handler.
            new StandaloneTaskRunner((StandaloneTask) result, this).handler.obtainMessage(1).sendToTarget();
        } else if (result instanceof ImageTask) {
            ImageTask imageTask = (ImageTask) result;
            ProcessingRequest request = obtainRequest(imageTask.uri);
            if (request == null) {
                return;
            }

            if (result != null) {
                request.submit(result);
            }
        } else if (result instanceof AdapterTask) {
            // In Extend mode the adapter only carries results, and each one is dispatched on its
            // own; otherwise the whole adapter goes to its Uri's request.
            if (result.mode == ResultMode.Extend) {
                AdapterTask adapterTask = (AdapterTask) result;

                for (EditResult adapterResult : (ArrayList<EditResult>) adapterTask.results) {
                    this.dispatch(adapterResult);
                }
            } else {
                AdapterTask adapterTask = (AdapterTask) result;
                ProcessingRequest request = obtainRequest(adapterTask.uri);
                request.submit(adapterTask);
            }
        } else if (result instanceof HistoryTask) {
            // The worker is created on the first history task and kept; onDestroy quits its
            // thread.
            if (worker == null) {
                worker = new Worker();
            }

            HistoryTask historyAdapterTask = (HistoryTask) result;
            Worker worker = this.worker;
            if (worker != null) {
                Message message = worker.handler.obtainMessage();
                message.obj = historyAdapterTask;
                message.sendToTarget();
            }
        } else if (result instanceof SequenceTask) {
            SequenceTask seqTask = (SequenceTask) result;
            for (EditResult subResult : (ArrayList<EditResult>) seqTask.tasks) {
                this.dispatch(subResult);
            }
        }
    }

    /**
     * Loads the image of a request a screen made and hands it to the request's target.
     */
    public void submit(ProcessingRequest request) {
        // Wraps the screen's request in an ImageTask so it follows the same routing as every other
        // result.
        dispatch(new ImageTask(request.uri, request.target, null));
    }

    /** Runs an edit of the cutout background editor (a standalone task). */
    public void submit(EditTask task) {
        dispatch(task);
    }

    /** The binder under the name the cutout background editor casts it to. */
    public static class LocalBinder extends ProcessingBinder {
        public LocalBinder(ProcessingService service) {
            super(service);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final void onCreate() {
        try {
            // If either constructor throws, the exception is swallowed and the field stays null;
            // obtainRequest then returns null and onDestroy skips the null parts.
            this.resourceCache = new ResourceCache(4);
            this.bitmapPool = new OnScrollChangedListener(1);
        } catch (Exception exception) {
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Requests are released before both collections are cleared, so none is left referenced
        // after destruction.
        ArrayList<ProcessingRequest> requestList = this.requests;
        for (ProcessingRequest request : requestList) {
            request.release();
        }

        this.requestsByUri.clear();
        requestList.clear();


        if (worker !=null){
            worker.thread.quit();
        }

        ResourceCache resourceCache = this.resourceCache;
        if (resourceCache != null) {
            // For every cached resource, releases each non-null buffer and then empties its list.
            Iterator iterator = ((HashMap) resourceCache.resources).entrySet().iterator();

            BufferResource resource;
            while (iterator.hasNext()) {
                resource = (BufferResource) ((Map.Entry) iterator.next()).getValue();

                for (int i = 0; i < resource.buffers.size(); ++i) {
                    Buffer bufferTask = resource.getBuffer(i);
                    if (bufferTask != null) {
                        bufferTask.release();
                    }
                }

                resource.buffers.clear();
            }

            // These are weak references; buffers already collected come back null and are skipped.
            for (int i = 0; i < resourceCache.bufferReferences.size(); ++i) {
                Buffer buffer = (Buffer) ((WeakReference) resourceCache.bufferReferences.get(i)).get();
                if (buffer != null) {
                    buffer.release();
                }
            }

            Iterator it = ((BitmapCache) resourceCache.bitmapCache).buckets.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                BitmapBucket bufferLruCache = (BitmapBucket) entry.getValue();
                // Drains each bucket, recycling only bitmaps that are still alive and not already
                // recycled.
                while (!bufferLruCache.bitmaps.isEmpty()) {
                    WeakReference item = (WeakReference) bufferLruCache.bitmaps.remove(0);
                    Bitmap bitmap = (Bitmap) item.get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }

        OnScrollChangedListener bitmapPool = this.bitmapPool;
        if (bitmapPool != null) {
            bitmapPool.release();
        }

        System.gc();
    }
}
