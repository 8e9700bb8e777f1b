/*
 * Wraps a subclass's doWork so that any Exception or OutOfMemoryError is logged and returned as
 * the private FAILED marker instead of being thrown. The target callback set in the constructor
 * sorts what it is given: FAILED or null calls onFailure, anything else is cast to R for
 * onSuccess, and nothing happens while no result listener is set. publishProgress posts to the
 * main looper only while a progress listener is set.
 */
package task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import processing.StandaloneTask;

/**
 * An edit of the cutout editor run by the processing service on a thread of its own; progress and
 * the result (or the failure) reach the listeners on the main thread.
 */
public abstract class EditTask<I extends TaskInput, R, P> extends StandaloneTask {
    /**
     * A private sentinel, so no value doWork returns can be mistaken for failure, though a null
     * result still counts as one.
     */
    private static final Object FAILED = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressListener progressListener;
    private ResultListener<R> resultListener;

    public EditTask() {
        target = result -> {
            if (resultListener == null) {
                return;
            }
            if (result == FAILED || result == null) {
                resultListener.onFailure();
            } else {
                resultListener.onSuccess((R) result);
            }
        };
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setResultListener(ResultListener<R> resultListener) {
        this.resultListener = resultListener;
    }

    protected void publishProgress(int progress) {
        if (progressListener != null) {
            mainHandler.post(() -> progressListener.onProgress(this, progress));
        }
    }

    protected abstract R doWork(Context context) throws Exception;

    @Override
    public Object run(Context context) {
        try {
            return doWork(context);
        } catch (Exception | OutOfMemoryError e) {
            Log.e("EditTask", "task failed", e);
            return FAILED;
        }
    }
}
